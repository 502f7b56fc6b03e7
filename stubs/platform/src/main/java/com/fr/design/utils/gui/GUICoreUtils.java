// Stand-in for the designer's layout helpers.
package com.fr.design.utils.gui;

import javax.swing.JPanel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.BorderLayout;
import java.awt.Component;
import java.util.LinkedList;

public class GUICoreUtils {
	/** A panel holding the component at the constraint of a BorderLayout. */
	public static JPanel createBorderPane(Component component, String constraint) {
		JPanel pane = new JPanel(new BorderLayout());
		pane.add(component, constraint);
		return pane;
	}

	/** A row of the components in a FlowLayout of that alignment and gap. */
	public static JPanel createFlowPane(Component[] components, int align, int hgap) {
		JPanel pane = new JPanel(new java.awt.FlowLayout(align, hgap, 0));
		for (Component c : components) {
			pane.add(c);
		}
		return pane;
	}

	/** (component, BorderLayout constraint) pairs, optionally followed by the horizontal and vertical gaps as Integers. */
	public static JPanel createBorderLayoutPane(Object[] items) {
		boolean gaps = items.length >= 2 && items[items.length - 1] instanceof Integer && items[items.length - 2] instanceof Integer;
		int end = gaps ? items.length - 2 : items.length;
		JPanel pane = gaps ? new JPanel(new BorderLayout((Integer) items[items.length - 2], (Integer) items[items.length - 1]))
				: new JPanel(new BorderLayout());
		for (int i = 0; i + 1 < end; i += 2) {
			if (items[i] instanceof Component) {
				pane.add((Component) items[i], items[i + 1]);
			}
		}
		return pane;
	}

	/** The path from the root to the node. */
	public static TreePath getTreePath(TreeNode node) {
		LinkedList<TreeNode> nodes = new LinkedList<TreeNode>();
		for (TreeNode n = node; n != null; n = n.getParent()) {
			nodes.addFirst(n);
		}
		return new TreePath(nodes.toArray());
	}
}
