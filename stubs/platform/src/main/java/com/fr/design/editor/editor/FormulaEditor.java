// Stand-in for the designer's formula editor: the text is the formula content, "=" first.
package com.fr.design.editor.editor;

import com.fr.base.Formula;
import com.fr.design.gui.itextfield.UITextField;
import com.fr.stable.FormulaProvider;

import java.awt.BorderLayout;

public class FormulaEditor extends Editor<Formula> {
	private final UITextField field = new UITextField();

	public FormulaEditor() {
		this("Formula");
	}

	public FormulaEditor(String name) {
		setName(name);
		setLayout(new BorderLayout());
		add(field, BorderLayout.CENTER);
	}

	public Formula getValue() {
		String text = field.getText().trim();
		return new Formula(text.startsWith("=") ? text : "=" + text);
	}

	public void setValue(Formula value) {
		field.setText(value == null ? "" : value.getContent());
	}

	public String getIconName() {
		return "type_formula";
	}

	@Override
	public boolean accept(Object object) {
		return object instanceof FormulaProvider;
	}
}
