// Stand-in for the designer's panel factory: plain layouts and panels.
package com.fr.design.layout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;

public class FRGUIPaneFactory {
	public static LayoutManager createLabelFlowLayout() {
		return new FlowLayout(FlowLayout.LEFT, 0, 0);
	}

	public static LayoutManager createBorderLayout() {
		return new BorderLayout();
	}

	public static JPanel createY_AXISBoxInnerContainer_L_Pane() {
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
		return pane;
	}

	public static JPanel createNormalFlowInnerContainer_M_Pane() {
		return new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
	}

	public static JPanel createRightFlowInnerContainer_S_Pane() {
		return new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
	}

	public static JPanel createBorderLayout_S_Pane() {
		return new JPanel(new BorderLayout(2, 2));
	}

	public static JPanel createNColumnGridInnerContainer_S_Pane(int columns) {
		return new JPanel(new GridLayout(0, columns, 2, 2));
	}
}
