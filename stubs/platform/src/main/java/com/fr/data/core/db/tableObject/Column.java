// Stand-in for the platform's table column definition: a type only (the DAO creates tables from the ObjectTableMappers).
package com.fr.data.core.db.tableObject;

public class Column {
	public Column(String name, int sqlType, ColumnSize columnSize) {
	}

	public void setPrimaryKey(boolean primaryKey) {
	}

	public void setAllowNull(boolean allowNull) {
	}

	public void setSelfIncrease(boolean selfIncrease) {
	}
}
