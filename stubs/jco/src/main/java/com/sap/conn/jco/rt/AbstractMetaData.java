// Stand-in for SAP JCo 3's runtime metadata: field names, ABAP types and lengths; a TABLE field carries its row metadata.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoMetaData;

import java.util.ArrayList;
import java.util.List;

public class AbstractMetaData implements JCoMetaData {
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<String> types = new ArrayList<>();
    private final List<Integer> lengths = new ArrayList<>();
    private final List<AbstractMetaData> rowMeta = new ArrayList<>();

    public AbstractMetaData(String name) {
        this.name = name;
    }

    /** Adds a field; length 0 means unbounded. */
    public AbstractMetaData add(String field, String type, int length) {
        names.add(field);
        types.add(type);
        lengths.add(length);
        rowMeta.add(null);
        return this;
    }

    /** Adds a table parameter whose rows are described by row. */
    public AbstractMetaData table(AbstractMetaData row) {
        add(row.getName(), "TABLE", 0);
        rowMeta.set(rowMeta.size() - 1, row);
        return this;
    }

    public String getName() {
        return name;
    }

    public int getFieldCount() {
        return names.size();
    }

    public String getName(int index) {
        return names.get(index);
    }

    public String getTypeAsString(int index) {
        return types.get(index);
    }

    public int getLength(int index) {
        return lengths.get(index);
    }

    public AbstractMetaData getRecordMetaData(int index) {
        return rowMeta.get(index);
    }

    public int indexOf(String field) {
        return names.indexOf(field);
    }
}
