// Stand-in for the designer's empty dialog listener.
package com.fr.design.dialog;

public class DialogActionAdapter implements DialogActionListener {
	public void doOk() {
	}

	public void doCancel() {
	}
}
