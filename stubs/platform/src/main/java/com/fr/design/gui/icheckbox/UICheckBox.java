// Stand-in for the designer's check box.
package com.fr.design.gui.icheckbox;

import javax.swing.JCheckBox;

public class UICheckBox extends JCheckBox {
	public UICheckBox(String text, boolean selected) {
		super(text, selected);
	}
}
