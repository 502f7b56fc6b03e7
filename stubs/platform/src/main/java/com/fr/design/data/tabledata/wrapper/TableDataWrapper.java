// Stand-in for the designer's named data set, as a chooser lists it.
package com.fr.design.data.tabledata.wrapper;

import com.fr.base.TableData;

public interface TableDataWrapper {
	TableData getTableData();

	String getTableDataName();
}
