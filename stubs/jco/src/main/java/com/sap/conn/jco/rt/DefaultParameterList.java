// Stand-in for SAP JCo 3's parameter list runtime: one row of import values or of table parameters.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;

public class DefaultParameterList extends DefaultRecord implements JCoParameterList {
    private final Object[] values;

    public DefaultParameterList(AbstractMetaData meta) {
        super(meta);
        values = initialRow();
    }

    @Override
    protected Object[] row() {
        return values;
    }

    public DefaultTable getTable(String name) {
        Object v = getValue(name);
        if (!(v instanceof DefaultTable)) {
            throw new IllegalArgumentException("Field " + name + " is not a table");
        }
        return (DefaultTable) v;
    }
}
