// Stand-in for the platform's plain DAO field mapping.
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

public class CommonFieldColumnMapper extends FieldColumnMapper {

	/** A nullable column of the field's own name. */
	public CommonFieldColumnMapper(String fieldName, int sqlType, ColumnSize columnSize) {
		this(fieldName, sqlType, fieldName, columnSize, true);
	}

	public CommonFieldColumnMapper(String fieldName, int sqlType, String columnName, ColumnSize columnSize, boolean allowNull) {
		super(fieldName, sqlType, columnName, columnSize, allowNull);
	}
}
