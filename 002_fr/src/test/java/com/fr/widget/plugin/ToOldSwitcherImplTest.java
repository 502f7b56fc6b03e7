package com.fr.widget.plugin;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ToOldSwitcherImplTest {

	@Test
	void mapsKnownTypesToTheOldLookAndPassesOthersThrough() {
		ToOldSwitcherImpl switcher = new ToOldSwitcherImpl();
		assertEquals("oldbutton", switcher.toNewMarkType("button"));
		assertEquals("oldtreecombobox", switcher.toNewMarkType("treecombobox"));
		assertEquals("label", switcher.toNewMarkType("label"));
		assertEquals("Button", switcher.toNewMarkType("Button"));
	}
}
