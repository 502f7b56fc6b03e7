// Stand-in for the designer's data set manager: the data sets of the template being edited (null when none is open).
package com.fr.design.data;

import com.fr.data.TableDataSource;

public class DesignTableDataManager {
	private static TableDataSource editingSource;

	public static TableDataSource getEditingTableDataSource() {
		return editingSource;
	}

	public static void setEditingTableDataSource(TableDataSource source) {
		editingSource = source;
	}
}
