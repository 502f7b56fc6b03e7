// Stand-in for SAP JCo 3's JCoRecordFieldIterator: walks the fields of the current row in order.
package com.sap.conn.jco;

public interface JCoRecordFieldIterator {
    JCoRecordField nextRecordField();
}
