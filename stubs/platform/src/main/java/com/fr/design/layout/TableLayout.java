// Stand-in for the designer's table layout sizes: FILL takes the space left, PREFERRED the preferred size.
package com.fr.design.layout;

public class TableLayout {
	public static final double FILL = -1.0;
	public static final double PREFERRED = -2.0;
}
