// Stand-in for the platform's update of one row: sets the other columns of the rows whose key columns match.
package com.fr.write.config;

import java.sql.Connection;
import java.sql.SQLException;

public class UpdateConfig extends DMLConfig {
	public void simpleSubmit(Connection conn, Object[] values) throws SQLException {
		update(conn, values);
	}
}
