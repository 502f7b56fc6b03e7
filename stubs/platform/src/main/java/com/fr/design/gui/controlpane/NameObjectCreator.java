// Stand-in for the designer's maker of NameObject items, each holding a bean of the given class.
package com.fr.design.gui.controlpane;

import com.fr.design.beans.BasicBeanPane;
import com.fr.general.NameObject;
import com.fr.stable.Nameable;

public class NameObjectCreator extends NameableCreator {
	public NameObjectCreator(String prefix, String iconPath, Class beanClass, Class<? extends BasicBeanPane> paneClass) {
		super(prefix, iconPath, beanClass, paneClass);
	}

	public Nameable createNameable(String name) throws Exception {
		return new NameObject(name, getBeanClass().getDeclaredConstructor().newInstance());
	}

	public Object getBean(Nameable item) {
		return item instanceof NameObject ? ((NameObject) item).getObject() : null;
	}

	public void setBean(Nameable item, Object bean) {
		((NameObject) item).setObject(bean);
	}
}
