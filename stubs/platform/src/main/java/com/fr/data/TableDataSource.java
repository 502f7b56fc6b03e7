// Stand-in for the platform's holder of named data sets (a workbook, the server's data sets).
package com.fr.data;

import com.fr.base.TableData;

import java.util.Iterator;

public interface TableDataSource {
	TableData getTableData(String name);

	void putTableData(String name, TableData tableData);

	void removeTableData(String name);

	boolean renameTableData(String oldName, String newName);

	void clearAllTableData();

	Iterator getTableDataNameIterator();
}
