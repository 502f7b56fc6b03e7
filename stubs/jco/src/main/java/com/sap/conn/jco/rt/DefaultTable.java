// Stand-in for SAP JCo 3's table runtime: rows of typed values with a current-row pointer.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.List;

public class DefaultTable extends DefaultRecord implements JCoTable {
    private final List<Object[]> rows = new ArrayList<>();
    private int row = -1;

    public DefaultTable(AbstractMetaData meta) {
        super(meta);
    }

    @Override
    protected Object[] row() {
        if (row < 0 || row >= rows.size()) {
            throw new IllegalStateException("Table " + meta.getName() + " has no current row");
        }
        return rows.get(row);
    }

    public int getNumRows() {
        return rows.size();
    }

    public void setRow(int row) {
        if (row < 0 || row >= rows.size()) {
            throw new IndexOutOfBoundsException("Row " + row + " of table " + meta.getName() + " with " + rows.size() + " rows");
        }
        this.row = row;
    }

    public boolean nextRow() {
        if (row + 1 < rows.size()) {
            row++;
            return true;
        }
        return false;
    }

    public void appendRow() {
        appendRows(1);
    }

    /** Leaves the pointer on the first new row. */
    public void appendRows(int count) {
        for (int i = 0; i < count; i++) {
            rows.add(initialRow());
        }
        if (count > 0) {
            row = rows.size() - count;
        }
    }

    public void clear() {
        rows.clear();
        row = -1;
    }

    void firstRow() {
        row = rows.isEmpty() ? -1 : 0;
    }
}
