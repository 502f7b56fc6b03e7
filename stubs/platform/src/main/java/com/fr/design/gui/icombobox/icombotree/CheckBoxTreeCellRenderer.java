// Stand-in for the designer's check-box tree renderer: the node's check flag and its text.
package com.fr.design.gui.icombobox.icombotree;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import java.awt.BorderLayout;
import java.awt.Component;

public class CheckBoxTreeCellRenderer extends JPanel implements TreeCellRenderer {
	private final JCheckBox check = new JCheckBox();

	public CheckBoxTreeCellRenderer() {
		setLayout(new BorderLayout());
		setOpaque(false);
		check.setOpaque(false);
		add(check, BorderLayout.CENTER);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		check.setSelected(value instanceof CheckBoxTreeNode && ((CheckBoxTreeNode) value).isSelected());
		check.setText(String.valueOf(value));
		return this;
	}
}
