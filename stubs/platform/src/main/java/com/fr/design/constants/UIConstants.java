// Stand-in for the designer's look constants.
package com.fr.design.constants;

import java.awt.Color;

public interface UIConstants {
	Color LINE_COLOR = new Color(153, 153, 153);
}
