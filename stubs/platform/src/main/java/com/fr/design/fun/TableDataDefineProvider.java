// Stand-in for the designer's plug-in point for a data-set type: its classes, editing pane, name, prefix and icon.
package com.fr.design.fun;

import com.fr.base.TableData;
import com.fr.design.data.tabledata.tabledatapane.AbstractTableDataPane;

public interface TableDataDefineProvider {
	Class<? extends TableData> classForTableData();

	Class<? extends TableData> classForInitTableData();

	Class<? extends AbstractTableDataPane> appearanceForTableData();

	String nameForTableData();

	String prefixForTableData();

	String iconPathForTableData();
}
