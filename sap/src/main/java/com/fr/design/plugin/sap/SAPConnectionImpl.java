/*
 * Registers SAP as a connection type in the designer. It supplies the display name, the icon, the
 * connection class and the pane class that edits it, each returned as a constant.
 */
package com.fr.design.plugin.sap;

import com.fr.data.impl.Connection;
import com.fr.data.impl.sap.SAPDatabaseConnection;
import com.fr.design.beans.BasicBeanPane;
import com.fr.design.fun.ConnectionProvider;

/**
 * Define connection 相关 fun
 *
 */
public class SAPConnectionImpl implements ConnectionProvider {
	
	/**
     * 连接名称
     */
	@Override
    public String nameForConnection(){
        return "SAP";
    }
    
	/**
	 * 图标
	 */
    @Override
    public String iconPathForConnection() {
    	 return "/com/fr/design/images/data/source/jdbcTableData.png";
    }
    
    /**
     * 连接信息
     */
    @Override
	public Class<? extends Connection> classForConnection(){
        return SAPDatabaseConnection.class;
    }
    
    /**
     * 界面
     */
    @Override
	public Class<? extends BasicBeanPane<? extends Connection>> appearanceForConnection(){
        // The pane is named by class, and SAPConnectionPane is typed on SAPDatabaseConnection, the
        // same class returned above.
        return SAPConnectionPane.class;
    }    
}
