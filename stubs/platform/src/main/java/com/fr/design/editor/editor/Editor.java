// Stand-in for the designer's value editor: a component that shows and gives one kind of value; its
// name is the name shown for it.
package com.fr.design.editor.editor;

import javax.swing.JComponent;

public abstract class Editor<T> extends JComponent {
	public abstract T getValue();

	public abstract void setValue(T value);

	public abstract String getIconName();

	/** Whether this editor takes the value. */
	public boolean accept(Object object) {
		return false;
	}
}
