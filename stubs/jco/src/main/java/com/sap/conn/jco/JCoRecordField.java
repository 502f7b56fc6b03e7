// Stand-in for SAP JCo 3's JCoRecordField: one field of the current row.
package com.sap.conn.jco;

public interface JCoRecordField {
    String getString();
}
