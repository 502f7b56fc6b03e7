// Stand-in for SAP JCo 3's JCoDestination: a configured logon to an SAP system.
package com.sap.conn.jco;

public interface JCoDestination {
    JCoRepository getRepository() throws JCoException;
}
