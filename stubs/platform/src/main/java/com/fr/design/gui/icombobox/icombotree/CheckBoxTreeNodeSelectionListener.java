// Stand-in for the designer's check-box tree mouse handling: a click toggles the node's check, and the
// tree's selection is kept equal to the checked nodes.
package com.fr.design.gui.icombobox.icombotree;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class CheckBoxTreeNodeSelectionListener extends MouseAdapter {
	@Override
	public void mouseClicked(MouseEvent event) {
		JTree tree = (JTree) event.getSource();
		TreePath path = tree.getPathForLocation(event.getX(), event.getY());
		if (path == null || !(path.getLastPathComponent() instanceof CheckBoxTreeNode)) {
			return;
		}
		CheckBoxTreeNode node = (CheckBoxTreeNode) path.getLastPathComponent();
		node.setSelected(!node.isSelected());
		List<TreePath> checked = new ArrayList<TreePath>();
		Object root = tree.getModel().getRoot();
		if (root instanceof CheckBoxTreeNode) {
			Enumeration<TreeNode> nodes = ((CheckBoxTreeNode) root).preorderEnumeration();
			while (nodes.hasMoreElements()) {
				TreeNode n = nodes.nextElement();
				if (n instanceof CheckBoxTreeNode && ((CheckBoxTreeNode) n).isSelected()) {
					checked.add(new TreePath(((DefaultTreeModel) tree.getModel()).getPathToRoot(n)));
				}
			}
		}
		tree.setSelectionPaths(checked.toArray(new TreePath[checked.size()]));
		tree.repaint();
	}
}
