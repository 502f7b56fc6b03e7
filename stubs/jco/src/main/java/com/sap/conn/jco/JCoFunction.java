// Stand-in for SAP JCo 3's JCoFunction: one call of a remote function with its parameters.
package com.sap.conn.jco;

public interface JCoFunction {
    /** Null when the function has no import parameters. */
    JCoParameterList getImportParameterList();

    /** Null when the function has no table parameters. */
    JCoParameterList getTableParameterList();

    void execute(JCoDestination destination) throws JCoException;
}
