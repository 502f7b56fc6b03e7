// Stand-in for the platform's DAO session: stores beans in the platform's database through the ObjectTableMapper
// registered for their class, creating the table when missing. Every value goes in as a statement parameter.
package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DAOSession {
	/** Opens a connection to the platform's database. */
	public interface ConnectionSource {
		Connection open() throws SQLException;
	}

	private final ConnectionSource source;
	private final Map<Class, ObjectTableMapper> mappers;

	public DAOSession(ConnectionSource source, Map<Class, ObjectTableMapper> mappers) {
		this.source = source;
		this.mappers = mappers;
	}

	/** The stored object of that class and id, or null. */
	public Object load(final Class clazz, final long id) {
		final ObjectTableMapper mapper = mapperOf(clazz);
		List list = run(mapper, new Work<List>() {
			public List run(Connection conn) throws Exception {
				PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + mapper.getTable().toSQL()
						+ " WHERE " + Table.quote(mapper.getPrimaryKey().getColumnName()) + " = ?");
				ps.setLong(1, id);
				return read(mapper, clazz, ps.executeQuery());
			}
		});
		return list.isEmpty() ? null : list.get(0);
	}

	/** Every stored object of that class, by id. */
	public List list(final Class clazz) {
		final ObjectTableMapper mapper = mapperOf(clazz);
		return run(mapper, new Work<List>() {
			public List run(Connection conn) throws Exception {
				return read(mapper, clazz, conn.createStatement().executeQuery("SELECT * FROM " + mapper.getTable().toSQL()
						+ " ORDER BY " + Table.quote(mapper.getPrimaryKey().getColumnName())));
			}
		});
	}

	/** Inserts the object when its id is unset (0 or less) or unknown, and sets a generated id on it; else updates it. */
	public void saveOrUpdate(final Object bean) {
		final ObjectTableMapper mapper = mapperOf(bean.getClass());
		run(mapper, new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				FieldColumnMapper key = mapper.getPrimaryKey();
				Object id = key.getColumnValue(bean);
				boolean unset = id == null || ((Number) id).longValue() <= 0;
				if (!unset && update(conn, mapper, key, bean) > 0) {
					return null;
				}
				List<FieldColumnMapper> columns = new ArrayList<FieldColumnMapper>();
				for (FieldColumnMapper m : mapper.getFieldColumnMappers()) {
					if (!(m == key && unset)) {
						columns.add(m);
					}
				}
				StringBuilder names = new StringBuilder();
				StringBuilder marks = new StringBuilder();
				for (FieldColumnMapper m : columns) {
					names.append(names.length() == 0 ? "" : ", ").append(Table.quote(m.getColumnName()));
					marks.append(marks.length() == 0 ? "?" : ", ?");
				}
				PreparedStatement ps = conn.prepareStatement("INSERT INTO " + mapper.getTable().toSQL() + " (" + names
						+ ") VALUES (" + marks + ")", Statement.RETURN_GENERATED_KEYS);
				for (int i = 0; i < columns.size(); i++) {
					ps.setObject(i + 1, columns.get(i).getColumnValue(bean));
				}
				ps.executeUpdate();
				if (unset) {
					ResultSet keys = ps.getGeneratedKeys();
					if (keys.next()) {
						key.setFieldValue(bean, keys.getObject(1));
					}
				}
				return null;
			}
		});
	}

	/** Deletes the stored row of the object's id. */
	public void delete(final Object bean) {
		final ObjectTableMapper mapper = mapperOf(bean.getClass());
		run(mapper, new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				FieldColumnMapper key = mapper.getPrimaryKey();
				PreparedStatement ps = conn.prepareStatement("DELETE FROM " + mapper.getTable().toSQL()
						+ " WHERE " + Table.quote(key.getColumnName()) + " = ?");
				ps.setObject(1, key.getColumnValue(bean));
				ps.executeUpdate();
				return null;
			}
		});
	}

	private static int update(Connection conn, ObjectTableMapper mapper, FieldColumnMapper key, Object bean) throws Exception {
		StringBuilder sets = new StringBuilder();
		List<FieldColumnMapper> columns = new ArrayList<FieldColumnMapper>();
		for (FieldColumnMapper m : mapper.getFieldColumnMappers()) {
			if (m != key) {
				sets.append(sets.length() == 0 ? "" : ", ").append(Table.quote(m.getColumnName())).append(" = ?");
				columns.add(m);
			}
		}
		columns.add(key);
		PreparedStatement ps = conn.prepareStatement("UPDATE " + mapper.getTable().toSQL() + " SET " + sets
				+ " WHERE " + Table.quote(key.getColumnName()) + " = ?");
		for (int i = 0; i < columns.size(); i++) {
			ps.setObject(i + 1, columns.get(i).getColumnValue(bean));
		}
		return ps.executeUpdate();
	}

	private static List read(ObjectTableMapper mapper, Class clazz, ResultSet rs) throws Exception {
		List list = new ArrayList();
		while (rs.next()) {
			Object bean = clazz.getDeclaredConstructor().newInstance();
			for (FieldColumnMapper m : mapper.getFieldColumnMappers()) {
				m.setFieldValue(bean, rs.getObject(m.getColumnName()));
			}
			list.add(bean);
		}
		return list;
	}

	private ObjectTableMapper mapperOf(Class clazz) {
		for (Class c = clazz; c != null; c = c.getSuperclass()) {
			if (mappers.containsKey(c)) {
				return mappers.get(c);
			}
		}
		throw new IllegalArgumentException("No ObjectTableMapper registered for " + clazz.getName());
	}

	private interface Work<T> {
		T run(Connection conn) throws Exception;
	}

	/** Runs the work on a new connection, after creating the mapper's table when missing. */
	private <T> T run(ObjectTableMapper mapper, Work<T> work) {
		try (Connection conn = source.open()) {
			StringBuilder columns = new StringBuilder();
			for (FieldColumnMapper m : mapper.getFieldColumnMappers()) {
				columns.append(columns.length() == 0 ? "" : ", ").append(m.columnDefinition());
			}
			conn.createStatement().execute("CREATE TABLE IF NOT EXISTS " + mapper.getTable().toSQL() + " (" + columns + ")");
			return work.run(conn);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
