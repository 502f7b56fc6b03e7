// Stand-in for the platform's embedded table data: named columns and rows of values, serializable.
package com.fr.data.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmbeddedTableData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> columnNames = new ArrayList<String>();
	private final List<List<Object>> rowData = new ArrayList<List<Object>>();

	public void addColumn(String name) {
		columnNames.add(name);
	}

	public void addRow(List<?> row) {
		rowData.add(new ArrayList<Object>(row));
	}

	public int getColumnCount() {
		return columnNames.size();
	}

	public String getColumnName(int columnIndex) {
		return columnNames.get(columnIndex);
	}

	public int getRowCount() {
		return rowData.size();
	}

	public List getRowData() {
		return rowData;
	}
}
