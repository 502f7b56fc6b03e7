// Stand-in for the designer's maker of the items of a named list: the name prefix, the icon, the item's bean class
// and the pane that edits it.
package com.fr.design.gui.controlpane;

import com.fr.design.beans.BasicBeanPane;
import com.fr.stable.Nameable;

public abstract class NameableCreator {
	private final String prefix;
	private final String iconPath;
	private final Class beanClass;
	private final Class<? extends BasicBeanPane> paneClass;

	protected NameableCreator(String prefix, String iconPath, Class beanClass, Class<? extends BasicBeanPane> paneClass) {
		this.prefix = prefix;
		this.iconPath = iconPath;
		this.beanClass = beanClass;
		this.paneClass = paneClass;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getIconPath() {
		return iconPath;
	}

	public Class getBeanClass() {
		return beanClass;
	}

	public Class<? extends BasicBeanPane> getPaneClass() {
		return paneClass;
	}

	/** A new item of that name, holding a new bean. */
	public abstract Nameable createNameable(String name) throws Exception;

	/** The bean that the item holds, edited in the pane. */
	public abstract Object getBean(Nameable item);

	public abstract void setBean(Nameable item, Object bean);

	/** Whether the item is one of this creator's. */
	public boolean accept(Nameable item) {
		return beanClass.isInstance(getBean(item));
	}
}
