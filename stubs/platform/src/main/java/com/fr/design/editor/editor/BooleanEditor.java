// Stand-in for the designer's boolean editor: a check box.
package com.fr.design.editor.editor;

import javax.swing.JCheckBox;
import java.awt.BorderLayout;

public class BooleanEditor extends Editor<Boolean> {
	private final JCheckBox box = new JCheckBox("true");

	public BooleanEditor() {
		setName("Boolean");
		setLayout(new BorderLayout());
		add(box, BorderLayout.CENTER);
	}

	public Boolean getValue() {
		return Boolean.valueOf(box.isSelected());
	}

	public void setValue(Boolean value) {
		box.setSelected(Boolean.TRUE.equals(value));
	}

	public String getIconName() {
		return "type_bool";
	}

	@Override
	public boolean accept(Object object) {
		return object instanceof Boolean;
	}
}
