// Stand-in for the designer's line border on some sides: 1 top, 2 left, 4 bottom, 8 right.
package com.fr.design.scrollruler;

import javax.swing.border.AbstractBorder;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

public class ModLineBorder extends AbstractBorder {
	private static final int TOP = 1;
	private static final int LEFT = 2;
	private static final int BOTTOM = 4;
	private static final int RIGHT = 8;

	private final int sides;

	public ModLineBorder(int sides) {
		this.sides = sides;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		g.setColor(Color.GRAY);
		if ((sides & TOP) != 0) {
			g.drawLine(x, y, x + width - 1, y);
		}
		if ((sides & LEFT) != 0) {
			g.drawLine(x, y, x, y + height - 1);
		}
		if ((sides & BOTTOM) != 0) {
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		}
		if ((sides & RIGHT) != 0) {
			g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
		}
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets((sides & TOP) != 0 ? 1 : 0, (sides & LEFT) != 0 ? 1 : 0,
				(sides & BOTTOM) != 0 ? 1 : 0, (sides & RIGHT) != 0 ? 1 : 0);
	}
}
