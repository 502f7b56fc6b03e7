/*
 * Drives SAPTransferSingleRowJob directly: rows arrive as Object arrays in column order,
 * dealWithRow writes each row, and finish ends the job. The ListMap collects the open connection
 * under the export database name, and jobs given the same map share that connection. Committing,
 * rolling back and closing it are left to the caller, as these tests do by hand.
 */
package com.fr.transfer.cal;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.sap.SAPTransfer;
import com.fr.data.impl.sap.SAPTransferColumnConfig;
import com.fr.file.DatasourceManager;
import com.fr.stable.ListMap;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The job that PCSE hands each calculated row to: the jober its submit type picks, on one connection per export
 * database, left uncommitted.
 */
class SAPTransferSingleRowJobTest {
	@TempDir
	Path env;
	private String url;

	@BeforeEach
	void database() throws Exception {
		System.setProperty(FRContext.ENV_PROPERTY, env.toString());
		// DB_CLOSE_DELAY=-1 keeps the in-memory database between connections until the SHUTDOWN in
		// dropEnv().
		url = "jdbc:h2:mem:" + env.getFileName() + ";DB_CLOSE_DELAY=-1";
		DatasourceManager.getInstance().putConnection("warehouse", new JDBCDatabaseConnection(null, url, null, null));
		try (Connection conn = DriverManager.getConnection(url)) {
			conn.createStatement().execute("CREATE TABLE \"MATERIAL\" (\"ID\" INT PRIMARY KEY, \"NAME\" VARCHAR(20))");
		}
	}

	@AfterEach
	void dropEnv() throws Exception {
		try (Connection conn = DriverManager.getConnection(url)) {
			conn.createStatement().execute("SHUTDOWN");
		}
		System.clearProperty(FRContext.ENV_PROPERTY);
	}

	@Test
	void eachSubmitTypeWritesThroughItsJoberOnOneUncommittedConnection() throws Exception {
		ListMap connections = new ListMap();
		// Traced: the insert gives 1a 2b 3c; the intelligent submit updates 2 to B and inserts 4d;
		// the update changes 1 to A and finds no row 9; the delete removes 3 by key, leaving 1 A,
		// 2 B, 4 d once committed.
		run(SAPTransfer.SUBMIT_TYPE_INSERT, connections, new Object[]{1, "a"}, new Object[]{2, "b"}, new Object[]{3, "c"});
		run(SAPTransfer.SUBMIT_TYPE_INTELLI, connections, new Object[]{2, "B"}, new Object[]{4, "d"});
		run(SAPTransfer.SUBMIT_TYPE_UPDATE, connections, new Object[]{1, "A"}, new Object[]{9, "none"});
		run(SAPTransfer.SUBMIT_TYPE_DELETE, connections, new Object[]{3, null});

		// All four jobs took the one warehouse connection from the map, and it is still in manual
		// commit, so rows() on its own connection sees nothing yet.
		assertEquals(1, connections.size());
		Connection shared = (Connection) connections.get("warehouse");
		assertFalse(shared.getAutoCommit());
		assertEquals(Map.of(), rows());
		shared.commit();
		shared.close();
		assertEquals(Map.of(1, "A", 2, "B", 4, "d"), rows());
	}

	@Test
	void aFailingRowLeavesItsConnectionInTheMapForRollback() throws Exception {
		ListMap connections = new ListMap();
		// The second insert of ID 1 breaks the primary key, so finish is never reached and the
		// connection stays in the map with the first row pending.
		assertThrows(SQLException.class, () -> run(SAPTransfer.SUBMIT_TYPE_INSERT, connections, new Object[]{1, "a"}, new Object[]{1, "again"}));
		Connection conn = (Connection) connections.get("warehouse");
		conn.rollback();
		conn.close();
		assertEquals(Map.of(), rows());

		SAPTransfer unknown = transfer(SAPTransfer.SUBMIT_TYPE_INSERT);
		unknown.setExportDataBaseName("nowhere");
		// An export database with no registered connection fails with SQLException at the first
		// row.
		assertThrows(SQLException.class, () -> new SAPTransferSingleRowJob(unknown, new ListMap()).dealWithRow(new Object[]{1, "a"}));
	}

	private static void run(int submitType, ListMap connections, Object[]... rows) throws Exception {
		SAPTransferSingleRowJob job = new SAPTransferSingleRowJob(transfer(submitType), connections);
		for (Object[] row : rows) {
			job.dealWithRow(row);
		}
		job.finish();
	}

	private static SAPTransfer transfer(int submitType) {
		SAPTransfer transfer = new SAPTransfer();
		transfer.setExportDataBaseName("warehouse");
		transfer.setExportTable(new Table("MATERIAL"));
		transfer.setSubmitType(submitType);
		// The values are null because the job takes row values by position, ID first; ID is the
		// key column.
		transfer.addColumnConfig(new SAPTransferColumnConfig(true, null, "ID"));
		transfer.addColumnConfig(new SAPTransferColumnConfig(false, null, "NAME"));
		return transfer;
	}

	private Map<Integer, String> rows() throws SQLException {
		Map<Integer, String> rows = new TreeMap<Integer, String>();
		try (Connection conn = DriverManager.getConnection(url)) {
			ResultSet rs = conn.createStatement().executeQuery("SELECT \"ID\", \"NAME\" FROM \"MATERIAL\"");
			while (rs.next()) {
				rows.put(rs.getInt(1), rs.getString(2));
			}
		}
		return rows;
	}
}
