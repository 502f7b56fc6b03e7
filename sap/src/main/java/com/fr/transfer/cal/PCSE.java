/*
 * Runs a list of transfers by turning each into a one-row sheet and calculating it, then commits
 * or rolls back the database connections the run collected. For each transfer, every column
 * config's value becomes a cell in row 0, chained left to right, and the sheet is calculated with
 * a SAPTransferSingleRowJob while a ColumnNameSpace lets formulas refer to sibling cells as
 * $SYN_COLUMNn. All jobs share one connection map, so nothing is committed until every transfer
 * has been calculated; any exception rolls back and closes each connection in the map.
 */
package com.fr.transfer.cal;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.sap.SAPTransfer;
import com.fr.data.impl.sap.SAPTransferColumnConfig;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.core.cal.SE;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.ListMap;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PCSE {
    public static void executeTransfer(SAPTransfer[] transfers, Map parameterMap) throws Exception {
        // The jobs array and connectionMap span all transfers; the commit and rollback below act
        // on whatever connections end up in the map.
        SAPTransferSingleRowJob[] jobs = new SAPTransferSingleRowJob[transfers.length];
        ListMap connectionMap = new ListMap();
        try {
            for (int t = 0; t < transfers.length; t++) {
                WorkBook wb = new WorkBook();
                WorkSheet sheet = new WorkSheet();
                wb.addReport(sheet);
                for (int i = 0; i < transfers[t].getColumnConfigCount(); i++) {
                    SAPTransferColumnConfig config = transfers[t].getColumnConfig(i);
                    // Config i goes to column i of row 0, so $SYN_COLUMN(i+1) names this cell.
                    DefaultTemplateCellElement ce = new DefaultTemplateCellElement(i, 0, config.getValue());
                    CellExpandAttr attr = ce.getCellExpandAttr();
                    if (attr == null) {
                        attr = new CellExpandAttr();
                        ce.setCellExpandAttr(attr);
                    }
                    attr.setDirection((byte) 0);
                    // Each cell after the first takes the cell to its left as its left parent; the
                    // first cell has none.
                    if (i > 0) {
                        attr.setLeftParentColumnRow(ColumnRow.valueOf(i - 1, 0));
                    }
                    sheet.addCellElement(ce);
                }
                SE se = new SE(sheet, parameterMap);
                jobs[t] = new SAPTransferSingleRowJob(transfers[t], connectionMap);
                // The namespace is pushed before execution so formulas calculated in this run can
                // resolve $SYN_COLUMN names.
                se.calculator.pushNameSpace(new ColumnNameSpace());
                se.execute4SimpleCal(ActorFactory.getActor("page"), jobs[t]);
            }
        } catch (Exception e) {
            // Connections from earlier, already calculated transfers are rolled back too, since
            // none has been committed yet; each is closed even if its rollback fails, and the
            // original exception is rethrown.
            for (int i = 0; i < connectionMap.size(); i++) {
                Connection conn = (Connection) connectionMap.getByIndex(i);
                if (conn != null) {
                    try {
                        conn.rollback();
                    } catch (SQLException se) {
                        FRContext.getLogger().error("SAPTransfer ROLLBACK ERROR:" + se.getMessage(), se);
                    } finally {
                        DBUtils.closeConnection(conn);
                    }
                }
            }
            throw e;
        }
        // Commit runs only after all transfers finish without error; after a failed commit the
        // later connections are rolled back, every connection is closed, and the commit's exception
        // leaves at the end.
        SQLException commitError = null;
        for (int i = 0; i < connectionMap.size(); i++) {
            Connection conn = (Connection) connectionMap.getByIndex(i);
            if (conn != null) {
                try {
                    if (commitError == null) {
                        conn.commit();
                    } else {
                        conn.rollback();
                    }
                } catch (SQLException se) {
                    if (commitError != null) {
                        FRContext.getLogger().error("SAPTransfer ROLLBACK ERROR:" + se.getMessage(), se);
                    } else {
                        commitError = se;
                    }
                } finally {
                    DBUtils.closeConnection(conn);
                }
            }
        }
        if (commitError != null) {
            throw commitError;
        }
    }

    /**
     * Resolves variables whose name starts with $SYN_COLUMN, matched without regard to case, to
     * cells of row 0; any other name gives null.
     */
    private static class ColumnNameSpace extends AbstractNameSpace {
        /**
         * Names being resolved right now; meeting one again before its resolution returns means
         * the reference loops back on itself.
         */
        Set cur_var_set = new HashSet();
        private static final String HEAD = "$SYN_COLUMN";

        public Object getVariable(Object var, CalculatorProvider calculator) {
            if (var == null) return null;
            String pName = var.toString();
            if (pName.toUpperCase().startsWith(HEAD)) {
                if (cur_var_set.contains(var.toString())) {
                    throw new DeathCycleException("Death cycle exists at calculating " + (String) var);
                }
                cur_var_set.add(var.toString());
                try {
                    // Strips the prefix: "$SYN_COLUMN12" leaves "12", while a bare "$SYN_COLUMN"
                    // leaves an empty string and yields null.
                    pName = pName.substring(HEAD.length());
                    if (pName.length() > 0) {
                        try {
                            int i = Integer.parseInt(pName);
                            // The suffix is 1-based: $SYN_COLUMN3 resolves the cell at column
                            // index 2, row 0. A suffix that is not a number is logged and yields
                            // null; a cycle through the referred cells is passed on.
                            return calculator.resolveVariable(ColumnRow.valueOf(i - 1, 0));
                        } catch (DeathCycleException e) {
                            throw e;
                        } catch (Exception e) {
                            FRContext.getLogger().error(e.getMessage(), e);
                        }
                    }
                } finally {
                    // Removing the name when resolution ends lets other cells refer to the same
                    // column later without a false cycle.
                    cur_var_set.remove(var.toString());
                }
            }
            return null;
        }
    }
}
