// Stand-in for the platform's column of a database write: the column name, its value and whether it is a key column.
package com.fr.write.config;

public class ColumnConfig {
	private final String columnName;
	private final Object value;
	private final boolean isKey;
	private final boolean skipUnmodified;

	public ColumnConfig(String columnName, Object value, boolean isKey, boolean skipUnmodified) {
		this.columnName = columnName;
		this.value = value;
		this.isKey = isKey;
		this.skipUnmodified = skipUnmodified;
	}

	public String getColumnName() {
		return columnName;
	}

	public Object getValue() {
		return value;
	}

	public boolean isKey() {
		return isKey;
	}

	public boolean isSkipUnmodified() {
		return skipUnmodified;
	}
}
