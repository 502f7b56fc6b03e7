// Stand-in for the platform's table of a data set: columns by name and rows of values.
package com.fr.general.data;

public interface DataModel {
	int getColumnCount() throws TableDataException;

	String getColumnName(int columnIndex) throws TableDataException;

	int getRowCount() throws TableDataException;

	Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

	void release() throws Exception;
}
