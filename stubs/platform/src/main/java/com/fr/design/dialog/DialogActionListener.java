// Stand-in for the designer's listener of a dialog's OK and Cancel.
package com.fr.design.dialog;

public interface DialogActionListener {
	void doOk();

	void doCancel();
}
