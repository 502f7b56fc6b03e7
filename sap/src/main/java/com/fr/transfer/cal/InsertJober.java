/*
 * Hands each submitted row to an InsertConfig built once for one table in the constructor; finish
 * does nothing, so every row is handled at the time dealSubmit is called.
 */
package com.fr.transfer.cal;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.sap.SAPTransferColumnConfig;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.InsertConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Insert Jober
 */
public class InsertJober implements SubmitJober {

    @SuppressWarnings("unused")
    private int size = 0;
    @SuppressWarnings("unused")
    private PreparedStatement ps = null;
    private InsertConfig insert;

    public InsertJober(Table table, SAPTransferColumnConfig[] cons) {
        this.insert = new InsertConfig();
        // Columns are added in the order of cons, each keeping its name and key flag; the table is
        // set only after all columns are in place.
        for (int i = 0; i < cons.length; i++) {
            insert.addColumnConfig(new ColumnConfig(cons[i].getColumnName(), null, cons[i].isKey(), false));
        }
        insert.setTable(table);
    }

    /**
     * 提交单条纪录
     *
     * @param dialect 方言
     * @param conn   数据库连接
     * @param values 值
     * @throws SQLException 执行过程中出现数据库异常
     */
    @Override
    public void dealSubmit(Dialect dialect, Connection conn, Object[] values) throws SQLException {
        // Only the connection and values reach the config; the dialect argument is ignored here.
        insert.simpleSubmit(conn, values);
    }

    /**
     * operation complete.
     */
    public void finish() throws SQLException {
        // do nothing.
    }
}
