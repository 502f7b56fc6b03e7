// Stand-in for the designer's scroll pane.
package com.fr.design.gui.icontainer;

import javax.swing.JScrollPane;
import java.awt.Component;

public class UIScrollPane extends JScrollPane {
	public UIScrollPane(Component view) {
		super(view);
	}
}
