// Stand-in for the platform's parameter: a name and a value, which may be a Formula.
package com.fr.base;

import com.fr.stable.ParameterProvider;

import java.io.Serializable;

public class Parameter implements ParameterProvider, Serializable, Cloneable {
	private String name;
	private Object value;

	public Parameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Parameter && java.util.Objects.equals(name, ((Parameter) o).name)
				&& java.util.Objects.equals(value, ((Parameter) o).value);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(name, value);
	}
}
