// Stand-in for the designer's integer editor; text that is not an integer gives null.
package com.fr.design.editor.editor;

import com.fr.design.gui.itextfield.UITextField;

import java.awt.BorderLayout;

public class IntegerEditor extends Editor<Integer> {
	private final UITextField field = new UITextField();

	public IntegerEditor() {
		setName("Integer");
		setLayout(new BorderLayout());
		add(field, BorderLayout.CENTER);
	}

	public Integer getValue() {
		try {
			return Integer.valueOf(field.getText().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void setValue(Integer value) {
		field.setText(value == null ? "" : value.toString());
	}

	public String getIconName() {
		return "type_int";
	}

	@Override
	public boolean accept(Object object) {
		return object instanceof Integer;
	}
}
