/*
 * Registers the FineBiCubeDatabaseConnection type under the name "FineBI", pointing to
 * FineBIConnectionPane as the class for its settings dialog.
 */
package com.fr.design.plugin.mdnl;

import com.fr.data.impl.Connection;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeDatabaseConnection;
import com.fr.design.beans.BasicBeanPane;
import com.fr.design.fun.ConnectionProvider;

public class FineCubeConnectionImpl implements ConnectionProvider {
    public FineCubeConnectionImpl() {
    }

    public String nameForConnection() {
        return "FineBI";
    }

    public String iconPathForConnection() {
        // Same icon path as the XMLA provider, so both connection types look alike in lists.
        return "/com/fr/design/images/data/source/jdbcTableData.png";
    }

    public Class<? extends Connection> classForConnection() {
        return FineBiCubeDatabaseConnection.class;
    }

    public Class<? extends BasicBeanPane<? extends Connection>> appearanceForConnection() {
        return FineBIConnectionPane.class;
    }
}
