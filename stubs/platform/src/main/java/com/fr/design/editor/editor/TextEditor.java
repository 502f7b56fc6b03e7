// Stand-in for the designer's text editor.
package com.fr.design.editor.editor;

import com.fr.design.gui.itextfield.UITextField;

import java.awt.BorderLayout;

public class TextEditor extends Editor<String> {
	private final UITextField field = new UITextField();

	public TextEditor() {
		setName("String");
		setLayout(new BorderLayout());
		add(field, BorderLayout.CENTER);
	}

	public String getValue() {
		return field.getText();
	}

	public void setValue(String value) {
		field.setText(value);
	}

	public String getIconName() {
		return "type_string";
	}

	@Override
	public boolean accept(Object object) {
		return object instanceof String;
	}
}
