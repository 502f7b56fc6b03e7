// Stand-in for the platform's delete of one row: deletes the rows whose key columns match.
package com.fr.write.config;

import java.sql.Connection;
import java.sql.SQLException;

public class DeleteConfig extends DMLConfig {
	public void simpleSubmit(Connection conn, Object[] values) throws SQLException {
		delete(conn, values);
	}
}
