/*
 * Hands each submitted row to an IntelliDMLConfig built once for one table in the constructor;
 * finish does nothing, so every row is handled at the time dealSubmit is called.
 */
package com.fr.transfer.cal;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.sap.SAPTransferColumnConfig;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.IntelliDMLConfig;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Insert or update Jober
 */
public class IntelliJober implements SubmitJober {

    private IntelliDMLConfig intelli;

    public IntelliJober(Table table, SAPTransferColumnConfig[] cons) {
        this.intelli = new IntelliDMLConfig();
        // Columns are added in the order of cons, each keeping its name and key flag, before the
        // table is set.
        for (int i = 0; i < cons.length; i++) {
            intelli.addColumnConfig(new ColumnConfig(cons[i].getColumnName(), null, cons[i].isKey(), false));
        }
        intelli.setTable(table);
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
        // Unlike the other jobers, this config also receives the dialect along with the connection
        // and values.
        intelli.simpleSubmit(conn, dialect, values);
    }

    /**
     * operation complete.
     */
    public void finish() throws SQLException {
        // do nothing.
    }
}
