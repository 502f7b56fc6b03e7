// Stand-in for SAP JCo 3's JCoFunctionTemplate: the interface of a remote function, from which calls are made.
package com.sap.conn.jco;

public interface JCoFunctionTemplate {
    JCoFunction getFunction();
}
