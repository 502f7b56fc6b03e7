// Stand-in for the platform's DAO mapping of the primary key, a column of the field's own name.
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

public class PrimaryKeyFCMapper extends FieldColumnMapper {
	private final boolean selfIncrease;

	public PrimaryKeyFCMapper(String fieldName, int sqlType, ColumnSize columnSize, boolean allowNull, boolean selfIncrease) {
		super(fieldName, sqlType, fieldName, columnSize, allowNull);
		this.selfIncrease = selfIncrease;
	}

	@Override
	public boolean isPrimaryKey() {
		return true;
	}

	@Override
	public boolean isSelfIncrease() {
		return selfIncrease;
	}
}
