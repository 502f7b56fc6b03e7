// Stand-in for SAP JCo 3's destination runtime: the logon settings of one destination; each use logs on to the in-process SAP system.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;

import java.util.Properties;

public class DefaultDestination implements JCoDestination {
    private final Properties properties;

    public DefaultDestination(Properties properties) {
        this.properties = properties;
    }

    public DefaultRepository getRepository() throws JCoException {
        logon();
        return new DefaultRepository(this);
    }

    SapSystem.Session logon() throws JCoException {
        return SapSystem.get().logon(properties);
    }
}
