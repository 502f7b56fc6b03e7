// Stand-in for the platform's database helpers.
package com.fr.data.core.db;

import com.fr.general.FRLogger;

import java.sql.Connection;
import java.sql.SQLException;

public class DBUtils {
	/** Closes the connection quietly; a null connection is ignored. */
	public static void closeConnection(Connection conn) {
		if (conn == null) {
			return;
		}
		try {
			conn.close();
		} catch (SQLException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
	}
}
