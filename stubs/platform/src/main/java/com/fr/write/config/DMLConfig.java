// Stand-in for the platform's base of database writes: a table and its columns; each submit writes one row whose
// values come in column order, always as statement parameters.
package com.fr.write.config;

import com.fr.data.core.db.dml.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class DMLConfig {
	private final List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
	private Table table;

	public void addColumnConfig(ColumnConfig config) {
		columns.add(config);
	}

	public void setTable(Table table) {
		this.table = table;
	}

	protected int insert(Connection conn, Object[] values) throws SQLException {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		for (int i = 0; i < columns.size(); i++) {
			names.append(i == 0 ? "" : ", ").append(Table.quote(columns.get(i).getColumnName()));
			marks.append(i == 0 ? "?" : ", ?");
			params.add(valueAt(values, i));
		}
		return execute(conn, "INSERT INTO " + table.toSQL() + " (" + names + ") VALUES (" + marks + ")", params);
	}

	/** Sets the other columns of the rows whose key columns match. */
	protected int update(Connection conn, Object[] values) throws SQLException {
		StringBuilder sets = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		for (int i = 0; i < columns.size(); i++) {
			if (!columns.get(i).isKey()) {
				sets.append(params.isEmpty() ? "" : ", ").append(Table.quote(columns.get(i).getColumnName())).append(" = ?");
				params.add(valueAt(values, i));
			}
		}
		if (params.isEmpty()) {
			return count(conn, values);
		}
		return execute(conn, "UPDATE " + table.toSQL() + " SET " + sets + where(values, params), params);
	}

	protected int delete(Connection conn, Object[] values) throws SQLException {
		List<Object> params = new ArrayList<Object>();
		return execute(conn, "DELETE FROM " + table.toSQL() + where(values, params), params);
	}

	/** The rows whose key columns match, for an update that has only key columns. */
	private int count(Connection conn, Object[] values) throws SQLException {
		List<Object> params = new ArrayList<Object>();
		try (PreparedStatement ps = prepare(conn, "SELECT COUNT(*) FROM " + table.toSQL() + where(values, params), params)) {
			java.sql.ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	/** " WHERE key1 = ? AND ..", its values added to params; a write by key needs at least one key column. */
	private String where(Object[] values, List<Object> params) throws SQLException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).isKey()) {
				sb.append(sb.length() == 0 ? " WHERE " : " AND ").append(Table.quote(columns.get(i).getColumnName()));
				Object value = valueAt(values, i);
				if (value == null) {
					sb.append(" IS NULL");
				} else {
					sb.append(" = ?");
					params.add(value);
				}
			}
		}
		if (sb.length() == 0) {
			throw new SQLException("No key column to match the rows of " + table.toSQL());
		}
		return sb.toString();
	}

	private static Object valueAt(Object[] values, int i) {
		Object value = values == null || i >= values.length ? null : values[i];
		return value instanceof Date && !(value instanceof java.sql.Date || value instanceof Timestamp)
				? new Timestamp(((Date) value).getTime()) : value;
	}

	private static int execute(Connection conn, String sql, List<Object> params) throws SQLException {
		try (PreparedStatement ps = prepare(conn, sql, params)) {
			return ps.executeUpdate();
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, List<Object> params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			ps.setObject(i + 1, params.get(i));
		}
		return ps;
	}
}
