/*
 * Registers the SAP data set type with the designer. It gives the table data class, a separate
 * class for initial table data, the editing pane, the display name, the name prefix and the icon.
 */
package com.fr.design.plugin.sap;

import com.fr.base.TableData;
import com.fr.data.impl.sap.CustomFunctionSAPTableData;
import com.fr.data.impl.sap.SAPTableData;
import com.fr.design.data.tabledata.tabledatapane.AbstractTableDataPane;
import com.fr.design.fun.TableDataDefineProvider;
import com.fr.general.Inter;

public class SAPTableDataDefineImpl implements TableDataDefineProvider {

	@Override
	public Class<? extends TableData> classForTableData() {
		return SAPTableData.class;
	}

	@Override
	public Class<? extends TableData> classForInitTableData() {
		return CustomFunctionSAPTableData.class;
	}

	@Override
	public Class<? extends AbstractTableDataPane> appearanceForTableData() {
		return SAPTableDataPane.class;
	}

	@Override
	public String nameForTableData() {
		// The display name is built by the localizer from two localized keys.
		return Inter.getLocText(new String[]{"SAP", "DS-TableData"});
	}

	@Override
	public String prefixForTableData() {
		return "SAP";
	}

	@Override
	public String iconPathForTableData() {
		return "/com/fr/design/images/data/file.png";
	}

}
