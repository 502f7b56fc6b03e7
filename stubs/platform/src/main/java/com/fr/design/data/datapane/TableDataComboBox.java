// Stand-in for the designer's data set chooser: the data sets of resMap, listed by name in its order.
package com.fr.design.data.datapane;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.design.data.tabledata.wrapper.TableDataWrapper;
import com.fr.design.gui.icombobox.UIComboBox;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TableDataComboBox extends UIComboBox {
	protected Map<String, TableDataWrapper> resMap = new LinkedHashMap<String, TableDataWrapper>();

	public TableDataComboBox(TableDataSource source, String treeName) {
		setResMap(source);
		for (TableDataWrapper wrapper : resMap.values()) {
			addItem(wrapper);
		}
	}

	/** The data sets of the source (none for a null source). */
	protected void setResMap(final TableDataSource source) {
		resMap = new LinkedHashMap<String, TableDataWrapper>();
		for (Iterator it = source == null ? null : source.getTableDataNameIterator(); it != null && it.hasNext(); ) {
			final String name = (String) it.next();
			resMap.put(name, new TableDataWrapper() {
				public TableData getTableData() {
					return source.getTableData(name);
				}

				public String getTableDataName() {
					return name;
				}

				public String toString() {
					return name;
				}
			});
		}
	}

	@Override
	public TableDataWrapper getSelectedItem() {
		return (TableDataWrapper) super.getSelectedItem();
	}

	/** Selects the data set of that name; an unknown name clears the selection. */
	public void setSelectedTableDataByName(String name) {
		setSelectedItem(name == null ? null : resMap.get(name));
	}
}
