/*
 * Fills a table-data combo box with only the server-level data sets whose table data is SAP table
 * data. setResMap ignores the source it is given and replaces the inherited map with a new
 * insertion-ordered one. Entries therefore appear in the order of the sorted server name array.
 */
package com.fr.design.plugin.sap;

import com.fr.data.TableDataSource;
import com.fr.data.impl.sap.SAPTableData;
import com.fr.design.data.datapane.TableDataComboBox;
import com.fr.design.data.tabledata.wrapper.ServerTableDataWrapper;
import com.fr.design.data.tabledata.wrapper.TableDataFactory;
import com.fr.design.data.tabledata.wrapper.TableDataWrapper;
import com.fr.file.DatasourceManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 选择SAP数据集下拉框
 */
public class GlobalSAPTableDataComboBox extends TableDataComboBox {

	public GlobalSAPTableDataComboBox(TableDataSource source, String treename) {
		super(source, treename);
	}
	
	protected void setResMap(TableDataSource source) {
		resMap = getGlobalSAPDataSet();
	}

	public static Map<String, TableDataWrapper> getGlobalSAPDataSet() {
		Map<String, TableDataWrapper> resMap = new LinkedHashMap<String, TableDataWrapper>();
		addSAPServerData(resMap);
		return resMap;
	}

	/**
	 * 添加SAP服务器数据集
	 */
	private static void addSAPServerData(Map<String, TableDataWrapper> resMap) {
		DatasourceManager mgr = DatasourceManager.getInstance();
		String[] namearray = TableDataFactory.getSortOfChineseNameOfServerData(mgr);
		for (String name : namearray) {
			// Names whose table data is of another type, or is null, fail the instanceof test and
			// are skipped.
			if (mgr.getTableData(name) instanceof SAPTableData) {
				resMap.put(name, new ServerTableDataWrapper(mgr.getTableData(name), name));
			}
		}
	}
	
}
