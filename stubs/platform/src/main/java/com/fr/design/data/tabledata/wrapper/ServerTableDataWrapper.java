// Stand-in for the designer's wrapper of a server data set.
package com.fr.design.data.tabledata.wrapper;

import com.fr.base.TableData;

public class ServerTableDataWrapper implements TableDataWrapper {
	private final TableData tableData;
	private final String name;

	public ServerTableDataWrapper(TableData tableData, String name) {
		this.tableData = tableData;
		this.name = name;
	}

	public TableData getTableData() {
		return tableData;
	}

	public String getTableDataName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
