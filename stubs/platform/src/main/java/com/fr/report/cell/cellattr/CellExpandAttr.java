// Stand-in for the platform's cell expansion: the direction a cell expands in and its left parent cell.
package com.fr.report.cell.cellattr;

import com.fr.stable.ColumnRow;

public class CellExpandAttr {
	/** 0 expands down, 1 across, 2 not at all. */
	private byte direction;
	private ColumnRow leftParentColumnRow;

	public CellExpandAttr() {
	}

	public byte getDirection() {
		return direction;
	}

	public void setDirection(byte direction) {
		this.direction = direction;
	}

	public ColumnRow getLeftParentColumnRow() {
		return leftParentColumnRow;
	}

	public void setLeftParentColumnRow(ColumnRow leftParentColumnRow) {
		this.leftParentColumnRow = leftParentColumnRow;
	}
}
