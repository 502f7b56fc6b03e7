// Stand-in for the designer's button.
package com.fr.design.gui.ibutton;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class UIButton extends JButton {
	public UIButton(String text) {
		super(text);
	}

	public UIButton(String text, Icon icon) {
		super(text, icon);
	}

	public UIButton(Action action) {
		super(action);
	}

	/** The flat look of a toolbar button. */
	public void set4ToolbarButton() {
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusable(false);
	}
}
