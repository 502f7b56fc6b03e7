// Stand-in for SAP JCo 3's function runtime: one call's parameters; execute runs it in the in-process SAP system.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;

public class DefaultFunction implements JCoFunction {
    private final DefaultFunctionTemplate template;
    private final DefaultParameterList imports;
    private final DefaultParameterList tables;

    DefaultFunction(DefaultFunctionTemplate template) {
        this.template = template;
        this.imports = template.imports == null ? null : new DefaultParameterList(template.imports);
        this.tables = template.tables == null ? null : new DefaultParameterList(template.tables);
    }

    public DefaultParameterList getImportParameterList() {
        return imports;
    }

    public DefaultParameterList getTableParameterList() {
        return tables;
    }

    /**
     * Logs on afresh for each call and runs it in process, whereas JCo sends the call over RFC to
     * the destination's system.
     */
    public void execute(JCoDestination destination) throws JCoException {
        SapSystem.Session session = ((DefaultDestination) destination).logon();
        SapSystem.get().execute(session, template, imports, tables);
    }
}
