// Stand-in for SAP JCo 3's function template runtime: a function's parameter metadata, its catalogue entry and the work it does.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunctionTemplate;

import java.sql.SQLException;

public class DefaultFunctionTemplate implements JCoFunctionTemplate {
    /** The work of a function in the SAP system: reads imports and tables, fills tables. */
    interface Handler {
        void run(SapSystem.Session session, DefaultParameterList imports, DefaultParameterList tables) throws SQLException, JCoException;
    }

    final String name;
    final String group;
    final String application;
    final String text;
    final AbstractMetaData imports;
    final AbstractMetaData tables;
    final Handler handler;

    DefaultFunctionTemplate(String name, String group, String application, String text, AbstractMetaData imports, AbstractMetaData tables, Handler handler) {
        this.name = name;
        this.group = group;
        this.application = application;
        this.text = text;
        this.imports = imports;
        this.tables = tables;
        this.handler = handler;
    }

    public DefaultFunction getFunction() {
        return new DefaultFunction(this);
    }
}
