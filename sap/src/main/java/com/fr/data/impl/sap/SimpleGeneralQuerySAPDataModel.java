/*
 * Serves one SAP table as a table model. The column count and column names come straight from the
 * select list, and rows are fetched once, on the first row or value request, into a cached list of
 * row arrays. Below Java 5, initData calls SAPUtils directly; otherwise it loads SAPUtilsJDK5 by
 * reflection, and both fill the same list. release empties the cache, so the next access fetches
 * again.
 */
package com.fr.data.impl.sap;

import com.fr.data.AbstractDataModel;
import com.fr.general.GeneralUtils;
import com.fr.general.data.TableDataException;
import com.fr.stable.StableUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SimpleGeneralQuerySAPDataModel extends AbstractDataModel {

    private String connectionName;
    private String tableName;
    private String[] selectClaus;
    private String[] whereClaus;

    private List data = null;

    private static final int JDK5 = 5;

    public SimpleGeneralQuerySAPDataModel(String connectionName, String tableName, String[] selectClaus, String[] whereClaus) {
        this.connectionName = connectionName;
        this.tableName = tableName;
        this.selectClaus = selectClaus;
        this.whereClaus = whereClaus;
    }

    /*
     * Get the column number of select statement.
     */
    public int getColumnCount() throws TableDataException {
        // The column count needs no SAP call; a null select list gives zero columns.
        return selectClaus == null ? 0 : selectClaus.length;
    }

    /*
     * Get the column name of select statement.
     */
    public String getColumnName(int columnIndex) throws TableDataException {
        return selectClaus == null ? null : selectClaus[columnIndex];
    }

    public int getRowCount() throws TableDataException {
        initData();
        return data.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        initData();
        // A negative column, or a row that hasRow rejects, gives null instead of throwing.
        return columnIndex < 0 ? null : (hasRow(rowIndex) ? ((Object[]) data.get(rowIndex))[columnIndex] : null);
    }

    private void initData() throws TableDataException {
        if (data == null) {
            data = new ArrayList();
            try {
                // Versions below 5 go straight to SAPUtils.
                if (StableUtils.getMajorJavaVersion() < JDK5) {
                    SAPUtils.getTransparentTable(connectionName, tableName, whereClaus, selectClaus, data);
                } else {
                    Class SAPUtilsJDK5Class = GeneralUtils.classForName("com.fr.data.impl.sap.SAPUtilsJDK5");
                    Method method = SAPUtilsJDK5Class.getMethod("getTransparentTable", new Class[]{String.class, String.class, String[].class, String[].class, List.class});
                    // getTransparentTable is static, so the receiver passed to invoke is ignored.
                    method.invoke(SAPUtilsJDK5Class, new Object[]{connectionName, tableName, whereClaus, selectClaus, data});
                }
            } catch (Exception e) {
                // The data list was already assigned, so it is dropped again on failure and later
                // calls retry instead of reading a partial list.
                data = null;
                throw new TableDataException(e.getMessage(), e);
            }
        }
    }


    public void release() throws Exception {
        if (data != null) {
            data.clear();
            data = null;
        }
    }
}
