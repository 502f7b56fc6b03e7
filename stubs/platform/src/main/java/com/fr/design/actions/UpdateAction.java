// Stand-in for the designer's action: a Swing action with a name, a mnemonic and a small icon.
package com.fr.design.actions;

import com.fr.design.menu.ShortCut;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

public abstract class UpdateAction extends AbstractAction implements ShortCut {
	private com.fr.design.menu.MenuKeySet menuKeySet;

	public void setName(String name) {
		putValue(Action.NAME, name);
	}

	public String getName() {
		return (String) getValue(Action.NAME);
	}

	public void setMnemonic(char mnemonic) {
		putValue(Action.MNEMONIC_KEY, Integer.valueOf(Character.toUpperCase(mnemonic)));
	}

	public void setSmallIcon(Icon icon) {
		putValue(Action.SMALL_ICON, icon);
	}

	public void setMenuKeySet(com.fr.design.menu.MenuKeySet menuKeySet) {
		this.menuKeySet = menuKeySet;
	}

	public com.fr.design.menu.MenuKeySet getMenuKeySet() {
		return menuKeySet;
	}

	/** Brings the state of the action up to date; nothing to do by default. */
	public void update() {
	}
}
