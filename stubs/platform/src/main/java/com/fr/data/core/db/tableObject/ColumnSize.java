// Stand-in for the platform's column size of a database table.
package com.fr.data.core.db.tableObject;

public class ColumnSize {
	private final int size;

	public ColumnSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}
}
