/*
 * Drives the schedule command handler of a running ReportServer over HTTP with Basic auth, and
 * checks the jobs it keeps in the scheduler's SAPSyn group. Each test gets a fresh env directory
 * with a privilege file, an in-memory H2 database holding table MAT, a remote connection and table
 * data, and two transfers. One transfer inserts into MAT and the other into a table that does not
 * exist. start registers all of these before it starts the server. stop stops the server, then
 * shuts down the database, then clears the env property.
 */
package com.fr.example;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.sap.SAPDatabaseConnection;
import com.fr.data.impl.sap.SAPTransfer;
import com.fr.data.impl.sap.SAPTransferColumnConfig;
import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.data.impl.sap.SimpleGeneralQuerySAPTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.*;

/** The SAP sync schedule as the report server start joins it: the cmds of op schedule_sap over HTTP, and the runs. */
class SAPScheduleTest {
	/**
	 * JUnit creates a new directory for each test, and its file name also names the in-memory
	 * database, so no two tests share tables.
	 */
	@TempDir
	Path env;
	private ReportServer server;
	private String base;
	private String url;

	@BeforeEach
	void start() throws Exception {
		// Set before anything reads the environment, so the server started below resolves its
		// files under the temporary directory.
		System.setProperty(FRContext.ENV_PROPERTY, env.toString());
		// The tests expect jack to pass the command checks and tom to get 403, so the modules
		// value decides who may use the schedule commands.
		Files.writeString(env.resolve("privilege.properties"), "admin.id=1\nadmin.password=pw\nadmin.root=true\n"
				+ "jack.id=2\njack.password=pw\njack.modules=16\ntom.id=3\ntom.password=pw\ntom.modules=17\n");
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes;
		// without it MAT would vanish before the server writes to it. The SHUTDOWN in stop ends
		// it.
		url = "jdbc:h2:mem:" + env.getFileName() + ";DB_CLOSE_DELAY=-1";
		try (Connection conn = DriverManager.getConnection(url)) {
			// MATNR is the primary key, so each material can be inserted only once. LOADED
			// receives the task parameter at through the transfer's formula.
			conn.createStatement().execute("CREATE TABLE MAT(MATNR VARCHAR(18) PRIMARY KEY, LOADED TIMESTAMP)");
		}
		SAPDatabaseConnection sap = new SAPDatabaseConnection();
		sap.setAshost("localhost");
		sap.setSysnr("00");
		sap.setClient("100");
		sap.setUser("DEVELOPER");
		sap.setPasswd("init1234");
		SimpleGeneralQuerySAPTableData fert = new SimpleGeneralQuerySAPTableData();
		fert.setConnectionName("sap");
		fert.setTableName("MARA");
		fert.setSelectClaus("MATNR");
		fert.setWhereClaus("MTART = 'FERT'");
		// Connections and table data are registered first, because the transfers and table data
		// below refer to them by the names "sap", "wh" and "fert".
		DatasourceManager.getInstance().putConnection("sap", sap);
		DatasourceManager.getInstance().putConnection("wh", new JDBCDatabaseConnection("org.h2.Driver", url, null, null));
		DatasourceManager.getInstance().putTableData("fert", fert);
		SAPTransferManager.getInstance().putSAPTransfer("fert_to_mat", transfer("MAT"));
		// The table NOWHERE does not exist in the database, so every run of this transfer fails;
		// the second test relies on this.
		SAPTransferManager.getInstance().putSAPTransfer("fert_to_nowhere", transfer("NOWHERE"));
		// Started last, so the server sees every registered connection and transfer when it comes
		// up.
		startServer();
	}

	@AfterEach
	void stop() throws Exception {
		// The server is stopped before the database is shut down, so no running job is still
		// writing to it.
		server.stop();
		try (Connection conn = DriverManager.getConnection(url)) {
			conn.createStatement().execute("SHUTDOWN");
		}
		System.clearProperty(FRContext.ENV_PROPERTY);
	}

	@Test
	void cmdsAddListToggleRenameAndDeleteATaskThatTheServerStartSchedulesAgain() throws Exception {
		// A call with no credentials gets 401 and a user without the module gets 403; call returns
		// these statuses as text.
		assertEquals("401", call(null, "se_getall_st_task", ""));
		assertEquals("403", call("tom", "se_getall_st_task", ""));
		assertEquals("[{\"text\":\"fert_to_mat\",\"value\":\"fert_to_mat\"},{\"text\":\"fert_to_nowhere\",\"value\":\"fert_to_nowhere\"}]",
				call("jack", "se_getalltransfers", ""));
		String hourly = "{\"type\":\"repeat\",\"interval\":60,\"unit\":\"minute\"}";
		// A task JSON with no id adds a new task. The list then shows it with state 0, and each
		// se_state_st_job call flips the state and returns the new value, 1 and then 0.
		call("jack", "se_aou_st_task", task(null, "hourly", hourly, "[]", "none"));
		JSONObject task = new JSONArray(call("jack", "se_getall_st_task", "")).getJSONObject(0);
		assertEquals("hourly", task.getString("name"));
		assertEquals(60, task.getJSONObject("iTrigger").getInt("interval"));
		assertEquals(0, task.getInt("state"));
		long id = task.getLong("id");
		assertEquals("1", call("jack", "se_state_st_job", "taskId=" + id));
		assertEquals(1, new JSONArray(call("jack", "se_getall_st_task", "")).getJSONObject(0).getInt("state"));
		assertEquals("0", call("jack", "se_state_st_job", "taskId=" + id));

		// Posting the same command with the existing id updates the task instead of adding one.
		// The renamed job must still be the only job in SAPSyn after a restart, so the server
		// start schedules the stored tasks again.
		call("admin", "se_aou_st_task", task(id, "renamed", hourly, "[]", "none"));
		assertArrayEquals(new String[]{"renamed"}, ScheduleContext.getScheduler().getJobNames("SAPSyn"));
		server.stop();
		startServer();
		assertArrayEquals(new String[]{"renamed"}, ScheduleContext.getScheduler().getJobNames("SAPSyn"));

		// Deleting the task removes both the stored task and its scheduler job.
		call("admin", "se_del_st_task", "taskIds=" + id);
		assertEquals("[]", call("admin", "se_getall_st_task", ""));
		assertEquals(0, ScheduleContext.getScheduler().getJobNames("SAPSyn").length);
	}

	@Test
	void aFiringTaskWritesRowsAndAFailingTaskIsRetried() throws Exception {
		// Each log message that starts with the 18-character prefix "[SAPSyn] failing: "
		// contributes the text after the prefix.
		List<String> failures = new ArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord r) {
				if (String.valueOf(r.getMessage()).startsWith("[SAPSyn] failing: ")) {
					failures.add(r.getMessage().substring(18));
				}
			}

			public void flush() {
			}

			public void close() {
			}
		};
		// The handler sits on the "com.fr" logger, so it receives records that are published to
		// that logger's child loggers.
		Logger.getLogger("com.fr").addHandler(handler);
		// The run time is 500 ms ahead, so both tasks are saved before the one-time trigger
		// (startType 2 with startTime) fires.
		long at = System.currentTimeMillis() + 500;
		String once = "{\"type\":\"once\",\"startType\":2,\"startTime\":" + at + "}";
		// The task passes at = $date, and the transfer's LOADED formula reads $at. The assertion
		// below expects LOADED to hold exactly the value at.
		call("admin", "se_aou_st_task", task(null, "writing", once, "[{\"name\":\"at\",\"value\":\"=$date\"}]", "fert_to_mat"));
		call("admin", "se_aou_st_task", task(null, "failing", once, "[]", "fert_to_nowhere"));
		List<String> rows = rows();
		// Polls up to 100 times at 100 ms intervals, about 10 s, until two rows and three failure
		// messages have appeared, and re-reads the rows after each wait.
		for (int i = 0; i < 100 && (rows.size() < 2 || failures.size() < 3); i++, rows = rows()) {
			Thread.sleep(100);
		}
		// The extra 300 ms lets any surplus retry or row show up, so the exact-list assertions
		// below would catch it.
		Thread.sleep(300);
		Logger.getLogger("com.fr").removeHandler(handler);
		assertEquals(List.of("FIN-400 " + at, "FIN-500 " + at), rows);
		// repeatTimes 2 gives the first failure plus two restarts, which makes three messages.
		assertEquals(List.of("FS-Schedule-Trans_FAILED", "FS-Schedule-Trans_FAILED[RESTART 1]", "FS-Schedule-Trans_FAILED[RESTART 2]"), failures);
	}

	private void startServer() throws Exception {
		server = new ReportServer();
		// Port 0 lets the server choose a free port; start returns that port, and the commands are
		// appended to the base URL.
		base = "http://localhost:" + server.start("localhost", 0) + "/ReportServer?op=schedule_sap&cmd=";
	}

	/** Retries at once (repeatTime 0), twice at most; the transfer's LOADED column takes the parameter "at". */
	private static String task(Long id, String name, String trigger, String parameters, String transfer) {
		// The id appears only when an existing task is updated. repeatTime 0 and repeatTimes 2 are
		// sent as strings, and the whole JSON goes in the form field taskJason.
		String json = "{" + (id == null ? "" : "\"id\":" + id + ",") + "\"name\":\"" + name + "\",\"repeatTime\":\"0\",\"repeatTimes\":\"2\","
				+ "\"iTrigger\":" + trigger + ",\"transmitParameters\":" + parameters + ",\"transfers\":[\"" + transfer + "\"]}";
		return "taskJason=" + URLEncoder.encode(json, StandardCharsets.UTF_8);
	}

	private static SAPTransfer transfer(String table) {
		SAPTransfer transfer = new SAPTransfer();
		transfer.setExportDataBaseName("wh");
		transfer.setExportTable(new Table(table));
		transfer.setSubmitType(SAPTransfer.SUBMIT_TYPE_INSERT);
		transfer.addColumnConfig(new SAPTransferColumnConfig(true, new DSColumn("fert", "MATNR"), "MATNR"));
		transfer.addColumnConfig(new SAPTransferColumnConfig(false, new Formula("=$at"), "LOADED"));
		return transfer;
	}

	/** The body, or the status when it is not 200. */
	private String call(String user, String cmd, String form) throws Exception {
		// Every command is a POST whose body is the URL-encoded form, even when the form is empty.
		HttpURLConnection c = (HttpURLConnection) new URL(base + cmd).openConnection();
		if (user != null) {
			c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes()));
		}
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// A non-200 response yields its status code as text, so tests compare "401" and "403" in
		// the same way as bodies.
		return c.getResponseCode() != 200 ? String.valueOf(c.getResponseCode()) : new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private List<String> rows() throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection conn = DriverManager.getConnection(url)) {
			ResultSet rs = conn.createStatement().executeQuery("SELECT MATNR, LOADED FROM MAT ORDER BY MATNR");
			while (rs.next()) {
				// Each row becomes "MATNR millis", e.g. "FIN-400 " followed by LOADED as epoch
				// milliseconds, in MATNR order.
				rows.add(rs.getString(1) + " " + rs.getTimestamp(2).getTime());
			}
		}
		return rows;
	}
}
