// Stand-in for SAP JCo 3's JCoRepository: looks up function interfaces in the SAP system.
package com.sap.conn.jco;

public interface JCoRepository {
    JCoFunctionTemplate getFunctionTemplate(String functionName) throws JCoException;

    void clear();
}
