// Stand-in for the platform's column of a database write: the column name and whether it is a key column.
package com.fr.write.config;

public class ColumnConfig {
	private final String columnName;
	private final boolean isKey;

	public ColumnConfig(String columnName, Object value, boolean isKey, boolean skipUnmodified) {
		this.columnName = columnName;
		this.isKey = isKey;
	}

	public String getColumnName() {
		return columnName;
	}

	public boolean isKey() {
		return isKey;
	}
}
