// Stand-in for the designer's choice of a database table: the connection name, the schema and the table.
package com.fr.design.data.datapane;

public class DataBaseItems {
	private final String databaseName;
	private final String schemaName;
	private final String tableName;

	public DataBaseItems(String databaseName, String schemaName, String tableName) {
		this.databaseName = databaseName;
		this.schemaName = schemaName;
		this.tableName = tableName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getTableName() {
		return tableName;
	}
}
