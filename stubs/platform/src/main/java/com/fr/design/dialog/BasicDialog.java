// Stand-in for the designer's dialog around a pane, with OK and Cancel. The window is made only when the
// dialog is first shown, so that panes can be prepared headless; closing hides it for reuse.
package com.fr.design.dialog;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

public class BasicDialog {
	private final Window owner;
	private final BasicPane pane;
	private final Dimension size;
	private final List<DialogActionListener> listeners = new ArrayList<DialogActionListener>();
	private JDialog dialog;

	public BasicDialog(Window owner, BasicPane pane, Dimension size) {
		this.owner = owner;
		this.pane = pane;
		this.size = size;
	}

	public void addDialogActionListener(DialogActionListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void setVisible(boolean visible) {
		if (visible && dialog == null) {
			dialog = createDialog();
		}
		if (dialog != null) {
			dialog.setVisible(visible);
		}
	}

	private JDialog createDialog() {
		final JDialog d = new JDialog(owner, pane.title4PopupWindow(), java.awt.Dialog.ModalityType.APPLICATION_MODAL);
		d.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		d.getContentPane().setLayout(new BorderLayout());
		d.getContentPane().add(pane, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> close(true));
		cancel.addActionListener(e -> close(false));
		buttons.add(ok);
		buttons.add(cancel);
		d.getContentPane().add(buttons, BorderLayout.SOUTH);
		d.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close(false);
			}
		});
		d.setSize(size);
		d.setLocationRelativeTo(owner);
		return d;
	}

	private void close(boolean ok) {
		dialog.setVisible(false);
		for (DialogActionListener listener : new ArrayList<DialogActionListener>(listeners)) {
			if (ok) {
				listener.doOk();
			} else {
				listener.doCancel();
			}
		}
	}
}
