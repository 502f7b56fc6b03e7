// Stand-in for the platform's DAO mapping of a foreign key to another object's id: a type only.
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

public abstract class CompatiableIDFCMapper extends FieldColumnMapper {

	protected CompatiableIDFCMapper(String fieldName, int sqlType, String columnName, ColumnSize columnSize, boolean allowNull) {
		super(fieldName, sqlType, columnName, columnSize, allowNull);
	}
}
