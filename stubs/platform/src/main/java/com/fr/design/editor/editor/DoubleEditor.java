// Stand-in for the designer's number editor; text that is not a number gives null.
package com.fr.design.editor.editor;

import com.fr.design.gui.itextfield.UITextField;

import java.awt.BorderLayout;

public class DoubleEditor extends Editor<Double> {
	private final UITextField field = new UITextField();

	public DoubleEditor() {
		setName("Number");
		setLayout(new BorderLayout());
		add(field, BorderLayout.CENTER);
	}

	public Double getValue() {
		try {
			return Double.valueOf(field.getText().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void setValue(Double value) {
		field.setText(value == null ? "" : value.toString());
	}

	public String getIconName() {
		return "type_double";
	}

	@Override
	public boolean accept(Object object) {
		return object instanceof Double;
	}
}
