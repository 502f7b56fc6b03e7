// Stand-in for the platform's dialect factory: the dialect of a JDBC connection (see Dialect).
package com.fr.data.core.db.dialect;

import java.sql.Connection;
import java.sql.SQLException;

public class DialectFactory {
	public static Dialect generateDialect(Connection conn) throws SQLException {
		return new Dialect();
	}
}
