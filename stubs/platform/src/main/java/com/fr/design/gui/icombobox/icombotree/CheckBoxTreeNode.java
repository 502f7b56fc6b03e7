// Stand-in for the designer's tree node with a check box.
package com.fr.design.gui.icombobox.icombotree;

import javax.swing.tree.DefaultMutableTreeNode;

public class CheckBoxTreeNode extends DefaultMutableTreeNode {
	private boolean selected;

	public CheckBoxTreeNode(Object userObject) {
		super(userObject);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
