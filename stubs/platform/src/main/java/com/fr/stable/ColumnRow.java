// Stand-in for the platform's cell address: a column and a row, both from 0.
package com.fr.stable;

import java.io.Serializable;

public final class ColumnRow implements Serializable {
	private final int column;
	private final int row;

	private ColumnRow(int column, int row) {
		this.column = column;
		this.row = row;
	}

	public static ColumnRow valueOf(int column, int row) {
		return new ColumnRow(column, row);
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ColumnRow && ((ColumnRow) o).column == column && ((ColumnRow) o).row == row;
	}

	@Override
	public int hashCode() {
		return column * 31 + row;
	}

	@Override
	public String toString() {
		return "(" + column + "," + row + ")";
	}
}
