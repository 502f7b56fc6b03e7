// Stand-in for the platform's DAO mapping of a bean class to a table, one FieldColumnMapper per column.
package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;

public class ObjectTableMapper {
	private Class objectClass;
	private Table table;
	private FieldColumnMapper[] fieldColumnMappers = new FieldColumnMapper[0];

	public ObjectTableMapper() {
	}

	public ObjectTableMapper(Class objectClass, Table table, FieldColumnMapper[] fieldColumnMappers) {
		this.objectClass = objectClass;
		this.table = table;
		this.fieldColumnMappers = fieldColumnMappers;
	}

	public Class getObjectClass() {
		return objectClass;
	}

	public void setObjectClass(Class objectClass) {
		this.objectClass = objectClass;
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public FieldColumnMapper[] getFieldColumnMappers() {
		return fieldColumnMappers;
	}

	public void setFieldColumnMappers(FieldColumnMapper[] fieldColumnMappers) {
		this.fieldColumnMappers = fieldColumnMappers;
	}

	/** How hard the platform checks the table before use; this stand-in creates a missing table at every level. */
	public void setCheckTableExistLevel(int checkTableExistLevel) {
	}

	/** The primary key's mapper, or null. */
	public FieldColumnMapper getPrimaryKey() {
		for (FieldColumnMapper m : fieldColumnMappers) {
			if (m.isPrimaryKey()) {
				return m;
			}
		}
		return null;
	}
}
