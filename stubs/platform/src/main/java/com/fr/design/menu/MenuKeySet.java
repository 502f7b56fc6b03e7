// Stand-in for the designer's menu entry settings: the mnemonic, the name and the shortcut key of a menu item.
package com.fr.design.menu;

import javax.swing.KeyStroke;

public abstract class MenuKeySet {
	public abstract char getMnemonic();

	public abstract String getMenuName();

	/** null when the item has no shortcut key. */
	public abstract KeyStroke getKeyStroke();

	/** The name the menu shows. */
	public String getMenuKeySetName() {
		return getMenuName();
	}
}
