/*
 * Connection dialog for FineBiCubeDatabaseConnection that hands all field editing to a
 * FineBIDefPane, loading it on populate and building a new connection from it on update.
 */
package com.fr.design.plugin.mdnl;

import com.fr.data.impl.multidimensional.finebi.FineBiCubeDatabaseConnection;
import com.fr.design.data.datapane.connect.DatabaseConnectionPane;

import javax.swing.JPanel;

/**
 * @Description:Wizard for OLAP Connection
 */

public class FineBIConnectionPane extends DatabaseConnectionPane<FineBiCubeDatabaseConnection> {
    /**
     * Static, so every FineBIConnectionPane shares one set of fields, and values populated through
     * one instance show in all of them.
     */
    private static  FineBIDefPane defPane = new FineBIDefPane();

    @Override
    protected JPanel mainPanel() {
        return defPane;
    }

    @Override
    protected boolean isFineBI() {
        return true;
    }

    @Override
    protected void populateSubDatabaseConnectionBean(FineBiCubeDatabaseConnection ob) {
        defPane.populate(ob);
    }

    @Override
    protected FineBiCubeDatabaseConnection updateSubDatabaseConnectionBean() {
        return defPane.update();
    }

    @Override
    protected String title4PopupWindow() {
        return "FineBI";
    }
}
