// Stand-in for the designer's data set manager: the data sets of the template being edited (null: the designer start
// edits no template).
package com.fr.design.data;

import com.fr.data.TableDataSource;

public class DesignTableDataManager {
	public static TableDataSource getEditingTableDataSource() {
		return null;
	}
}
