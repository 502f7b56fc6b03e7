/*
 * Adapts the generic database connection pane to SAP by handing the form, loading and saving to an
 * SAPDefPane.
 */
package com.fr.design.plugin.sap;

import com.fr.data.impl.sap.SAPDatabaseConnection;
import com.fr.design.data.datapane.connect.DatabaseConnectionPane;

import javax.swing.JPanel;

/**
 * SAP server 连接组件  
 */
public class SAPConnectionPane extends DatabaseConnectionPane<SAPDatabaseConnection> {

	/**
	 * This field is static, so every instance of this pane shows and edits the same form object.
	 */
	private static SAPDefPane defPane = new SAPDefPane();

	@Override
	protected JPanel mainPanel() {
        return defPane;
    }

    @Override
	protected boolean isFineBI() {
		return false;
	}
	
    @Override
	protected void populateSubDatabaseConnectionBean(SAPDatabaseConnection ob) {
		defPane.populate(ob);
	}
    
    @Override
	protected SAPDatabaseConnection updateSubDatabaseConnectionBean() {
        // Returns a new connection object built from the current field text.
        return defPane.update();
    }

    @Override
	protected String title4PopupWindow() {
        return "SAP";
    }

}
