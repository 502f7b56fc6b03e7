// Stand-in for the platform's base of workbooks that bring their own scripts and styles: it only makes them cloneable.
package com.fr.main;

public abstract class AbstractImportJsCssProvider implements Cloneable {

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
