// Stand-in for the designer's grid panels: rows and columns sized FILL (-1), PREFERRED (-2) or in pixels;
// null cells stay empty (a cell followed only by null cells spans them) and sizes past the grid are ignored. Where a
// row is too wide, its labels give way and the other cells keep their preferred widths.
package com.fr.design.layout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class TableLayoutHelper {
	public static JPanel createTableLayoutPane(Component[][] components, double[] rowSize, double[] columnSize) {
		return createGapTableLayoutPane(components, rowSize, columnSize, 0, 0);
	}

	public static JPanel createCommonTableLayoutPane(Component[][] components, double[] rowSize, double[] columnSize, double gap) {
		return createGapTableLayoutPane(components, rowSize, columnSize, gap, gap);
	}

	public static JPanel createGapTableLayoutPane(Component[][] components, double[] rowSize, double[] columnSize, double hgap, double vgap) {
		JPanel pane = new JPanel(new GridBagLayout());
		for (int r = 0; r < components.length; r++) {
			for (int c = 0; components[r] != null && c < components[r].length; c++) {
				Component component = components[r][c];
				if (component == null) {
					continue;
				}
				double width = size(columnSize, c);
				double height = size(rowSize, r);
				GridBagConstraints gc = new GridBagConstraints();
				gc.gridx = c;
				gc.gridy = r;
				int last = components[r].length - 1;
				while (last > c && components[r][last] == null) {
					last--;
				}
				if (last == c && c < components[r].length - 1) {
					gc.gridwidth = GridBagConstraints.REMAINDER;
					width = TableLayout.FILL;
				}
				gc.weightx = width == TableLayout.FILL ? 1 : 0;
				gc.weighty = height == TableLayout.FILL ? 1 : 0;
				gc.fill = GridBagConstraints.BOTH;
				gc.anchor = GridBagConstraints.WEST;
				gc.insets = new Insets(r > 0 ? (int) vgap : 0, c > 0 ? (int) hgap : 0, 0, 0);
				if (width > 0 || height > 0) {
					Dimension preferred = component.getPreferredSize();
					component.setPreferredSize(new Dimension(width > 0 ? (int) width : preferred.width,
							height > 0 ? (int) height : preferred.height));
				}
				int minWidth = component instanceof JLabel ? 0 : component.getPreferredSize().width;
				component.setMinimumSize(new Dimension(minWidth, component.getMinimumSize().height));
				pane.add(component, gc);
			}
		}
		return pane;
	}

	private static double size(double[] sizes, int index) {
		return sizes != null && index < sizes.length ? sizes[index] : TableLayout.PREFERRED;
	}
}
