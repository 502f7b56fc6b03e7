/*
 * Runs PCSE.executeTransfer against an H2 in-memory database and checks table MAT afterwards
 * through a fresh connection. The sources are the SAP data sets fert and roh, which are MARA rows
 * of material type FERT or ROH. sources() names the database after the test's temp folder, uses
 * that folder as the environment, registers the connections and data sets, and seeds MAT with
 * three rows; drop() shuts the database down. The tests cover a joint commit, the rollback of
 * every transfer when a row or a formula fails, and the closing of each connection when a commit
 * fails.
 */
package com.fr.transfer.cal;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.sap.SAPDatabaseConnection;
import com.fr.data.impl.sap.SAPTransfer;
import com.fr.data.impl.sap.SAPTransferColumnConfig;
import com.fr.data.impl.sap.SimpleGeneralQuerySAPTableData;
import com.fr.file.DatasourceManager;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.stable.DeathCycleException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Transfers of the rows of SAP data sets (over the in-process SAP system) into an H2 table, as a scheduled task runs
 * them: all transfers of a run commit together, or none does.
 */
class PCSETest {
	@TempDir
	Path env;
	private String url;

	@BeforeEach
	void sources() throws Exception {
		System.setProperty(FRContext.ENV_PROPERTY, env.toString());
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so the
		// seed from sql(), the transfers' own connections and rows() all reach the same data until
		// the SHUTDOWN in drop().
		url = "jdbc:h2:mem:" + env.getFileName() + ";DB_CLOSE_DELAY=-1";
		DatasourceManager dm = DatasourceManager.getInstance();
		SAPDatabaseConnection sap = new SAPDatabaseConnection();
		sap.setAshost("localhost");
		sap.setSysnr("00");
		sap.setClient("100");
		sap.setUser("DEVELOPER");
		sap.setPasswd("init1234");
		dm.putConnection("sap", sap);
		// wh and wh2 reach the same database, wh2 without a driver class name, so a single run can
		// write through two export connections.
		dm.putConnection("wh", new JDBCDatabaseConnection("org.h2.Driver", url, "sa", ""));
		dm.putConnection("wh2", new JDBCDatabaseConnection(null, url, "sa", ""));
		dm.putTableData("fert", materials("FERT"));
		dm.putTableData("roh", materials("ROH"));
		// MAT starts as FIN-400 (to be updated), RAW-100 (to be deleted, or to collide with an
		// insert) and KEEP, which no transfer here changes.
		sql("CREATE TABLE MAT(MATNR VARCHAR(18) PRIMARY KEY, MTART VARCHAR(4), LABEL VARCHAR(20), BATCH VARCHAR(5))",
				"INSERT INTO MAT VALUES ('FIN-400', 'OLD', 'old', NULL), ('RAW-100', 'ROH', 'raw', NULL), ('KEEP', 'X', 'kept', NULL)");
	}

	@AfterEach
	void drop() throws Exception {
		sql("SHUTDOWN");
		System.clearProperty(FRContext.ENV_PROPERTY);
	}

	@Test
	void intelligentAndDeleteTransfersOfSapRowsCommitTogether() throws Exception {
		SAPTransfer intelli = transfer("wh", "fert", SAPTransfer.SUBMIT_TYPE_INTELLI);
		// The columns run MATNR, MTART, LABEL, BATCH, so $SYN_COLUMN2 is MTART's value and LABEL
		// receives FERT; $batch reads the run parameter batch, B7.
		intelli.addColumnConfig(new SAPTransferColumnConfig(false, new Formula("=$SYN_COLUMN2"), "LABEL"));
		intelli.addColumnConfig(new SAPTransferColumnConfig(false, new Formula("=$batch"), "BATCH"));
		PCSE.executeTransfer(new SAPTransfer[]{intelli, transfer("wh", "roh", SAPTransfer.SUBMIT_TYPE_DELETE)}, Map.of("batch", "B7"));

		// Traced: the intelligent transfer updates FIN-400 from OLD/old and inserts FIN-500, both
		// with batch B7; the delete removes RAW-100; KEEP keeps its null BATCH, which rows()
		// prints as null.
		assertEquals(List.of("FIN-400 FERT FERT B7", "FIN-500 FERT FERT B7", "KEEP X kept null"), rows());
	}

	@Test
	void aFailingRowRollsEveryTransferBack() throws Exception {
		// With RAW-100 and RAW-200 both in MAT, inserting the roh rows, which include RAW-100,
		// breaks MAT's primary key and makes the run throw.
		sql("INSERT INTO MAT VALUES ('RAW-200', 'ROH', 'raw', NULL)");
		List<String> before = rows();
		// The transfers use different connections, wh and wh2, so unchanged rows show that the
		// fert changes on wh are undone along with the failing insert on wh2.
		SAPTransfer[] run = {transfer("wh", "fert", SAPTransfer.SUBMIT_TYPE_INTELLI), transfer("wh2", "roh", SAPTransfer.SUBMIT_TYPE_INSERT)};
		assertThrows(SQLException.class, () -> PCSE.executeTransfer(run, Map.of()));
		assertEquals(before, rows());

		SAPTransfer cycle = transfer("wh", "fert", SAPTransfer.SUBMIT_TYPE_INTELLI);
		// Counting MATNR and MTART first, LABEL is column three, so $SYN_COLUMN3 makes LABEL
		// depend on itself.
		cycle.addColumnConfig(new SAPTransferColumnConfig(false, new Formula("=$SYN_COLUMN3"), "LABEL"));
		// a column naming itself is a cycle: it fails plainly instead of recursing
		assertThrows(DeathCycleException.class, () -> PCSE.executeTransfer(new SAPTransfer[]{cycle}, Map.of()));
		assertEquals(before, rows());
	}

	@Test
	void aFailingCommitStillEndsAndClosesTheLaterConnections() throws Exception {
		// Holds the real connection behind each proxy, so that closing can be checked even though
		// PCSE receives only the proxies.
		List<Connection> opened = new ArrayList<Connection>();
		for (String name : new String[]{"refusing", "later"}) {
			DatasourceManager.getInstance().putConnection(name, new JDBCDatabaseConnection(null, url, "sa", "") {
				public Connection createConnection() throws Exception {
					Connection c = super.createConnection();
					opened.add(c);
					// Every call is forwarded to the real connection except commit on refusing,
					// which throws; commit declares SQLException, so the proxy passes it through
					// unwrapped.
					return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class},
							(p, m, a) -> {
								if (name.equals("refusing") && m.getName().equals("commit")) {
									throw new SQLException("commit refused");
								}
								return m.invoke(c, a);
							});
				}
			});
		}
		List<String> before = rows();
		// refusing is listed first, so later's connection comes after the failed commit; later
		// must then end without committing, which the unchanged rows show, and must still close.
		SAPTransfer[] run = {transfer("refusing", "fert", SAPTransfer.SUBMIT_TYPE_INTELLI), transfer("later", "roh", SAPTransfer.SUBMIT_TYPE_DELETE)};
		assertThrows(SQLException.class, () -> PCSE.executeTransfer(run, Map.of()));
		assertEquals(before, rows());
		// Exactly two connections were created: one per export database, each opened once for the
		// run.
		assertEquals(2, opened.size());
		assertTrue(opened.get(0).isClosed() && opened.get(1).isClosed());
	}

	/**
	 * Builds an SAP query on MARA that selects MATNR and MTART where MTART equals the given type.
	 */
	private static SimpleGeneralQuerySAPTableData materials(String type) {
		SimpleGeneralQuerySAPTableData data = new SimpleGeneralQuerySAPTableData();
		data.setConnectionName("sap");
		data.setTableName("MARA");
		data.setSelectClaus("MATNR,MTART");
		data.setWhereClaus("MTART = '" + type + "'");
		return data;
	}

	/** MATNR (the key) and MTART of the data set's rows. */
	private static SAPTransfer transfer(String database, String dataSet, int submitType) {
		SAPTransfer transfer = new SAPTransfer();
		transfer.setExportDataBaseName(database);
		transfer.setExportTable(new Table("MAT"));
		transfer.setSubmitType(submitType);
		// The true flag makes MATNR the key, which the intelligent and delete submits match
		// existing rows by; MATNR and MTART become SYN_COLUMN1 and SYN_COLUMN2 for the formulas
		// added later.
		transfer.addColumnConfig(new SAPTransferColumnConfig(true, new DSColumn(dataSet, "MATNR"), "MATNR"));
		transfer.addColumnConfig(new SAPTransferColumnConfig(false, new DSColumn(dataSet, "MTART"), "MTART"));
		return transfer;
	}

	private void sql(String... statements) throws SQLException {
		// Opens a new connection on each call and runs the statements in auto-commit, so the seed
		// is already visible to the transfers' connections.
		try (Connection conn = DriverManager.getConnection(url, "sa", "")) {
			for (String s : statements) {
				conn.createStatement().execute(s);
			}
		}
	}

	private List<String> rows() throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (Connection conn = DriverManager.getConnection(url, "sa", "")) {
			ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM MAT ORDER BY MATNR");
			while (rs.next()) {
				// getString on SQL NULL gives null, and concatenation prints it as the word null,
				// as in "KEEP X kept null".
				rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
			}
		}
		return rows;
	}
}
