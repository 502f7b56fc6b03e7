// Stand-in for the designer's titled border.
package com.fr.design.border;

import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class UITitledBorder {
	public static Border createBorderWithTitle(String title) {
		return new TitledBorder(title);
	}
}
