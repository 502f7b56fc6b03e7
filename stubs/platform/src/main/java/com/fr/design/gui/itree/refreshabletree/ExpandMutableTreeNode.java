// Stand-in for the designer's tree node that remembers whether it is expanded, so that a reloaded
// tree can be expanded again as it was.
package com.fr.design.gui.itree.refreshabletree;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ExpandMutableTreeNode extends DefaultMutableTreeNode {
	private boolean expanded = true;

	public ExpandMutableTreeNode() {
	}

	public ExpandMutableTreeNode(Object userObject) {
		super(userObject);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/** Expands this node, if flagged so, and every descendant flagged so. */
	public void expandCurrentTreeNode(JTree tree) {
		if (!expanded) {
			return;
		}
		tree.expandPath(new TreePath(getPath()));
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ExpandMutableTreeNode) {
				((ExpandMutableTreeNode) getChildAt(i)).expandCurrentTreeNode(tree);
			}
		}
	}
}
