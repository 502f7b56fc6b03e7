// Stand-in for the platform's insert-or-update of one row: updates the rows whose key columns match, inserts when none does.
package com.fr.write.config;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.SQLException;

public class IntelliDMLConfig extends DMLConfig {
	public void simpleSubmit(Connection conn, Dialect dialect, Object[] values) throws SQLException {
		if (update(conn, values) == 0) {
			insert(conn, values);
		}
	}
}
