// Stand-in for the designer's table toolbar action.
package com.fr.design.gui.itableeditorpane;

import com.fr.design.actions.UpdateAction;

public abstract class UITableEditAction extends UpdateAction {
	public abstract void checkEnabled();
}
