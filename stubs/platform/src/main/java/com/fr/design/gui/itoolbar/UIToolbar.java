// Stand-in for the designer's toolbar.
package com.fr.design.gui.itoolbar;

import javax.swing.JToolBar;

public class UIToolbar extends JToolBar {
	public UIToolbar() {
		setFloatable(false);
	}
}
