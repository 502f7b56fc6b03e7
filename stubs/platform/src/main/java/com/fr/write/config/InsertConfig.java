// Stand-in for the platform's insert of one row: every column.
package com.fr.write.config;

import java.sql.Connection;
import java.sql.SQLException;

public class InsertConfig extends DMLConfig {
	public void simpleSubmit(Connection conn, Object[] values) throws SQLException {
		insert(conn, values);
	}
}
