package com.fr.design.editor.editor;

import com.fr.design.editor.ValueEditorPane;
import com.fr.design.editor.ValueEditorPaneFactory;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * The key of a filter condition is chosen by name in the filter pane's key editor.
 */
class XMLANameEditorTest {

	@Test
	void theChosenNameComesBackFromTheKeyEditor() {
		XMLANameEditor dimensions = new XMLANameEditor(new String[]{"[Customer].[City]", "[Date].[Calendar].[Year]"}, "Dimension");
		XMLANameEditor measures = new XMLANameEditor(new String[]{"[Measures].[Sales]"});
		ValueEditorPane pane = ValueEditorPaneFactory.createValueEditorPane(new Editor[]{dimensions, measures});

		pane.populate("[Date].[Calendar].[Year]", "Dimension");
		assertEquals(Integer.valueOf(2), dimensions.getValue());
		assertEquals("[Date].[Calendar].[Year]", ((Object[]) pane.update(true))[1]);

		pane.populate("[Measures].[Sales]", measures.getName());
		assertSame(measures, pane.getCurrentEditor());
		assertEquals("[Measures].[Sales]", ((Object[]) pane.update(true))[1]);

		assertEquals("", dimensions.getColumnNameAtIndex(2));
		assertEquals("", new XMLANameEditor(new String[0]).getColumnNameAtIndex(0));
	}
}
