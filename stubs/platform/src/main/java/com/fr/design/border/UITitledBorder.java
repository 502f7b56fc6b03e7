// Stand-in for the designer's titled border.
package com.fr.design.border;

import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class UITitledBorder extends TitledBorder {
	private UITitledBorder(String title) {
		super(title);
	}

	public static Border createBorderWithTitle(String title) {
		return new UITitledBorder(title);
	}
}
