// Stand-in for SAP JCo 3's JCoTable: rows of typed fields with a current-row pointer.
package com.sap.conn.jco;

public interface JCoTable {
    int getNumRows();

    void setRow(int row);

    boolean nextRow();

    void appendRow();

    void appendRows(int count);

    void clear();

    int getFieldCount();

    JCoMetaData getMetaData();

    Object getValue(String name);

    String getString(int index);

    void setValue(String name, Object value);

    void setValue(int index, Object value);

    JCoRecordFieldIterator getRecordFieldIterator();
}
