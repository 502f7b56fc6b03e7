// Stand-in for the designer's rounded line border: colour, thickness, corner radius.
package com.fr.design.border;

import javax.swing.border.LineBorder;
import java.awt.Color;

public class UIRoundedBorder extends LineBorder {
	public UIRoundedBorder(Color color, int thickness, int radius) {
		super(color, thickness, radius > 0);
	}
}
