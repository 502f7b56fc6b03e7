// Stand-in for the platform's cell expansion (direction, left parent cell): a type only, since the stand-in's SE
// chains the cells of its one-row sheets left to right anyway.
package com.fr.report.cell.cellattr;

import com.fr.stable.ColumnRow;

public class CellExpandAttr {
	public void setDirection(byte direction) {
	}

	public void setLeftParentColumnRow(ColumnRow leftParentColumnRow) {
	}
}
