// Stand-in for the designer's value panes of the usual editor sets.
package com.fr.design.editor;

import com.fr.design.editor.editor.DateEditor;
import com.fr.design.editor.editor.DoubleEditor;
import com.fr.design.editor.editor.Editor;
import com.fr.design.editor.editor.FormulaEditor;
import com.fr.design.editor.editor.TextEditor;

public class ValueEditorPaneFactory {
	public static ValueEditorPane createValueEditorPane(Editor[] editors) {
		return new ValueEditorPane(editors);
	}

	/** The editors of a parameter's default value: text, integer, number, date, boolean and formula. */
	public static ValueEditorPane createVallueEditorPaneWithUseType(int useType) {
		return new ValueEditorPane(new Editor[]{new TextEditor(), new com.fr.design.editor.editor.IntegerEditor(), new DoubleEditor(),
				new DateEditor(), new com.fr.design.editor.editor.BooleanEditor(), new FormulaEditor()});
	}

	public static ValueEditorPane createNumberValueEditorPane() {
		return new ValueEditorPane(new Editor[]{new DoubleEditor(), new FormulaEditor()});
	}

	public static ValueEditorPane createDateValueEditorPane() {
		return new ValueEditorPane(new Editor[]{new DateEditor(), new FormulaEditor()});
	}

	/** Text, number, date and formula; no cell and no column. */
	public static ValueEditorPane createNoCRNoColumnValueEditorPane() {
		return new ValueEditorPane(new Editor[]{new TextEditor(), new DoubleEditor(), new DateEditor(), new FormulaEditor()});
	}
}
