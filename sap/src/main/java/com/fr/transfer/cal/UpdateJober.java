/*
 * Hands each submitted row to an UpdateConfig built once for one table in the constructor; finish
 * does nothing, so every row is handled at the time dealSubmit is called.
 */
package com.fr.transfer.cal;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.sap.SAPTransferColumnConfig;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.UpdateConfig;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Update Jober
 */
public class UpdateJober implements SubmitJober {

    private UpdateConfig update;

    public UpdateJober(Table table, SAPTransferColumnConfig[] cons) {
        this.update = new UpdateConfig();
        // Columns are added in the order of cons, each keeping its name and key flag, and the
        // table is set after them.
        for (int i = 0; i < cons.length; i++) {
            update.addColumnConfig(new ColumnConfig(cons[i].getColumnName(), null, cons[i].isKey(), false));
        }
        update.setTable(table);
    }

    /**
     * 提交单条纪录
     *
     * @param dialect 方言
     * @param conn    数据库连接
     * @param values  值
     * @throws SQLException 执行过程中出现数据库异常
     */
    @Override
    public void dealSubmit(Dialect dialect, Connection conn, Object[] values) throws SQLException {
        // The dialect argument is not passed on; only the connection and values reach the config.
        update.simpleSubmit(conn, values);
    }

    /**
     * operation complete.
     */
    public void finish() throws SQLException {
        // do nothing.
    }
}
