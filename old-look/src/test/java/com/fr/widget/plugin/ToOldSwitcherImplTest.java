/*
 * Checks that switching a widget type to the old look renames "button" to "oldbutton" and returns
 * "label" unchanged.
 */
package com.fr.widget.plugin;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ToOldSwitcherImplTest {

	@Test
	void mapsKnownTypesToTheOldLookAndPassesOthersThrough() {
		ToOldSwitcherImpl switcher = new ToOldSwitcherImpl();
		// A type with an old-look counterpart gets the prefixed name, while one without it keeps
		// its own name.
		assertEquals("oldbutton", switcher.toNewMarkType("button"));
		assertEquals("label", switcher.toNewMarkType("label"));
	}
}
