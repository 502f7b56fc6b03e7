// Stand-in for SAP JCo 3's JCoMetaData: names and ABAP types of the fields of a parameter list or table.
package com.sap.conn.jco;

public interface JCoMetaData {
    int getFieldCount();

    String getName(int index);

    String getTypeAsString(int index);
}
