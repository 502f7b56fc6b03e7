// Stand-in for the designer's password field.
package com.fr.design.gui.ipasswordfield;

import javax.swing.JPasswordField;

public class UIPassWordField extends JPasswordField {
	public UIPassWordField(int columns) {
		super(columns);
	}
}
