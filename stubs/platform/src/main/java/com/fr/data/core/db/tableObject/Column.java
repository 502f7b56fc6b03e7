// Stand-in for the platform's table column definition.
package com.fr.data.core.db.tableObject;

public class Column {
	private final String name;
	private final int sqlType;
	private final ColumnSize columnSize;
	private boolean primaryKey;
	private boolean allowNull = true;
	private boolean selfIncrease;

	public Column(String name, int sqlType, ColumnSize columnSize) {
		this.name = name;
		this.sqlType = sqlType;
		this.columnSize = columnSize;
	}

	public String getName() {
		return name;
	}

	public int getSqlType() {
		return sqlType;
	}

	public ColumnSize getColumnSize() {
		return columnSize;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isAllowNull() {
		return allowNull;
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public boolean isSelfIncrease() {
		return selfIncrease;
	}

	public void setSelfIncrease(boolean selfIncrease) {
		this.selfIncrease = selfIncrease;
	}
}
