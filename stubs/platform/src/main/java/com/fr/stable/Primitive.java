// Stand-in for the platform's primitive values: NULL marks an empty cell, not a null reference.
package com.fr.stable;

import java.io.Serializable;

public final class Primitive implements Serializable {
	public static final Primitive NULL = new Primitive("");

	private final String text;

	private Primitive(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	private Object readResolve() {
		return NULL;
	}
}
