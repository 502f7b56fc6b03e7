// Stand-in for the designer's pane that edits one bean: populateBean shows it, updateBean gives it back.
package com.fr.design.beans;

import com.fr.design.dialog.BasicPane;

public abstract class BasicBeanPane<T> extends BasicPane {
	public abstract void populateBean(T ob);

	public abstract T updateBean();
}
