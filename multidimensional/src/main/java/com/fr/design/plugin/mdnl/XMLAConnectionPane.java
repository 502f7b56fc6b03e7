/*
 * Connection dialog for XMLADatabaseConnection that forwards loading and saving to an XMLADefPane
 * and, unlike FineBIConnectionPane, reports false from isFineBI.
 */
package com.fr.design.plugin.mdnl;

import com.fr.data.impl.multidimensional.xmla.XMLADatabaseConnection;
import com.fr.design.data.datapane.connect.DatabaseConnectionPane;

import javax.swing.JPanel;

/**
 * @Description:Wizard for OLAP Connection
 */

public class XMLAConnectionPane extends DatabaseConnectionPane<XMLADatabaseConnection> {
    /**
     * Static, so all XMLAConnectionPane instances edit and read the same XMLADefPane fields.
     */
    private static  XMLADefPane defPane = new XMLADefPane();

    @Override
    protected JPanel mainPanel() {
        return defPane;
    }

    @Override
    protected boolean isFineBI() {
        return false;
    }

    @Override
    protected void populateSubDatabaseConnectionBean(XMLADatabaseConnection ob) {
        defPane.populate(ob);
    }

    @Override
    protected XMLADatabaseConnection updateSubDatabaseConnectionBean() {
        return defPane.update();
    }

    @Override
    protected String title4PopupWindow() {
        return "XMLA";
    }
}
