// Stand-in for the designer's combo box.
package com.fr.design.gui.icombobox;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class UIComboBox extends JComboBox {
	public UIComboBox() {
	}

	public UIComboBox(Object[] items) {
		super(items);
	}

	public UIComboBox(ComboBoxModel model) {
		super(model);
	}
}
