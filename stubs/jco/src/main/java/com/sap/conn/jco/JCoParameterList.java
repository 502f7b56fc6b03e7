// Stand-in for SAP JCo 3's JCoParameterList: the import or table parameters of a function call.
package com.sap.conn.jco;

public interface JCoParameterList {
    int getFieldCount();

    JCoMetaData getMetaData();

    JCoTable getTable(String name);

    Object getValue(String name);

    void setValue(String name, Object value);
}
