// Stand-in for the platform's named object: a name and the object it names.
package com.fr.general;

import com.fr.stable.Nameable;

public class NameObject implements Nameable {
	private String name;
	private Object object;

	public NameObject(String name, Object object) {
		this.name = name;
		this.object = object;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
