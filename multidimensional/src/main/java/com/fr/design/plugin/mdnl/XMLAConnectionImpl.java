/*
 * Registers XMLADatabaseConnection under the name "XMLA", with XMLAConnectionPane as its settings
 * dialog class, following the same pattern as FineCubeConnectionImpl.
 */
package com.fr.design.plugin.mdnl;

import com.fr.data.impl.Connection;
import com.fr.data.impl.multidimensional.xmla.XMLADatabaseConnection;
import com.fr.design.beans.BasicBeanPane;
import com.fr.design.fun.ConnectionProvider;

/**
 * @Description:OLAP Connection
 */
public class XMLAConnectionImpl implements ConnectionProvider {
    public  XMLAConnectionImpl() {
    }

    public String nameForConnection() {
        return "XMLA";
    }

    public String iconPathForConnection() {
        return "/com/fr/design/images/data/source/jdbcTableData.png";
    }

    /**
     * Ties the connection class to the pane returned below; both must agree on
     * XMLADatabaseConnection.
     */
    public Class<? extends Connection> classForConnection() {
        return XMLADatabaseConnection.class;
    }

    public Class<? extends BasicBeanPane<? extends Connection>> appearanceForConnection() {
        return XMLAConnectionPane.class;
    }
}
