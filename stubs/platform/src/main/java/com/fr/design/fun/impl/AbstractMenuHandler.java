// Stand-in for the designer's menu extension: an entry that the designer puts into the menu named by category().
package com.fr.design.fun.impl;

import com.fr.design.menu.ShortCut;

public abstract class AbstractMenuHandler {
	/** The entry's index in a menu of total entries; -1 appends it. */
	public abstract int insertPosition(int total);

	public abstract boolean insertSeparatorBefore();

	public abstract boolean insertSeparatorAfter();

	public abstract String category();

	public abstract ShortCut shortcut();
}
