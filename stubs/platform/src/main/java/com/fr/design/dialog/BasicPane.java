// Stand-in for the designer's pane: a panel with a title that can be shown in an OK/Cancel dialog.
package com.fr.design.dialog;

import javax.swing.JPanel;
import java.awt.Dimension;
import java.awt.Window;

public abstract class BasicPane extends JPanel {
	protected abstract String title4PopupWindow();

	/** A dialog around this pane, not yet shown. */
	public BasicDialog showWindow(Window owner) {
		return new BasicDialog(owner, this, new Dimension(900, 620));
	}

	public BasicDialog showSmallWindow(Window owner, DialogActionListener listener) {
		BasicDialog dialog = new BasicDialog(owner, this, new Dimension(420, 300));
		dialog.addDialogActionListener(listener);
		return dialog;
	}

	public BasicDialog showMediumWindow(Window owner, DialogActionListener listener) {
		BasicDialog dialog = new BasicDialog(owner, this, new Dimension(600, 460));
		dialog.addDialogActionListener(listener);
		return dialog;
	}
}
