/*
 * Runs the BI cube connection and its data set against a BiServer started once for the class on a
 * free port. The tests cover logon, the listing of packages, targets, dimensions and fields, the
 * tables that targets summed by dimensions give, and filters. For failed loads, a JDK HttpServer
 * registered under the same connection name answers load_data with chosen bytes. Each test
 * registers "bi" afresh before it runs, because serve() may have pointed it at another port.
 */
package com.fr.data.impl.multidimensional.finebi;

import com.fr.base.FRContext;
import com.fr.data.condition.XMLAJoinField;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stub.bi.BiServer;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The BI cube connection and its data set against the BI server stand-in (bi-data.json).
 */
class FineBiCubeTest {

	/**
	 * The key of the record-count field; it follows a table name as a target and shows up in the
	 * column names.
	 */
	private static final String RECORDS = "FR-Designer_Record-Number";
	private static BiServer server;

	@TempDir
	Path env;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 makes the server take a free port, which getPort gives each time a connection is
		// built.
		server = new BiServer(0, "demo", "demo").start();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@BeforeEach
	void register() {
		// Each test gets its own env and a fresh "bi" that points at the shared server.
		System.setProperty(FRContext.ENV_PROPERTY, env.toString());
		DatasourceManager.getInstance().putConnection("bi", connection("demo", server.getPort()));
	}

	@AfterEach
	void resetEnv() {
		System.clearProperty(FRContext.ENV_PROPERTY);
	}

	/**
	 * All connections share host, paths and user; only the password and port vary.
	 */
	private static FineBiCubeDatabaseConnection connection(String password, int port) {
		return new FineBiCubeDatabaseConnection("localhost", String.valueOf(port), "webroot", "decision", "demo", password);
	}

	/** "table.field" of every field, by the names the panes show. */
	private static List<String> names(JSONArray tables) throws Exception {
		// Tables come first, then their fields in the listed order, so the asserted lists check
		// the order too.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tables.length(); i++) {
			JSONObject table = tables.getJSONObject(i);
			JSONArray fields = table.getJSONArray("fields");
			for (int j = 0; j < fields.length(); j++) {
				names.add(FineBiCubeDatabaseConnection.getEscapeName(table, "table_name") + "."
						+ FineBiCubeDatabaseConnection.getEscapeName(fields.getJSONObject(j), "field_name"));
			}
		}
		return names;
	}

	/**
	 * The set has no query mode or parameters of its own; the tests read its rows through
	 * getRowCount and getValueAt.
	 */
	private static DataModel run(String pack, String targets, String dimensions, XMLATreeNodeField filter) {
		FineBiCubeTableData td = new FineBiCubeTableData();
		td.setConnectionName("bi");
		td.setCube(pack);
		td.setSelectMeasure(targets);
		td.setSelectDimension(dimensions);
		td.setFilterStatement(filter);
		return td.createDataModel(Calculator.createCalculator());
	}

	/** The column names, then each row as its values joined with '|'. */
	private static List<String> table(DataModel model) throws Exception {
		List<String> res = new ArrayList<String>();
		// Row -1 gives the header line of column names before the data rows.
		for (int r = -1; r < model.getRowCount(); r++) {
			StringBuilder sb = new StringBuilder();
			for (int c = 0; c < model.getColumnCount(); c++) {
				sb.append(c == 0 ? "" : "|").append(r < 0 ? model.getColumnName(c) : model.getValueAt(r, c));
			}
			res.add(sb.toString());
		}
		return res;
	}

	private static XMLATreeNodeField leaf(String key, int op, Object... values) {
		XMLATreeNodeField field = new XMLATreeNodeField();
		field.setFirstEditValue(key);
		field.setFirstCompare(op);
		field.setEditValues(values);
		return field;
	}

	/** Registers as "bi" a server that lists nothing and answers load_data with the given bytes. */
	private static HttpServer serve(byte[] loadData) throws Exception {
		// Binding to loopback with port 0 lets the OS pick a free port, which is then read back
		// for the connection.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The answer depends on the form's cmd: load_data gets the given bytes, create_session
			// a session id, and anything else an empty JSON array, so every listing is empty.
			byte[] body = form.contains("cmd=load_data") ? loadData
					: (form.contains("cmd=create_session") ? "{\"sessionID\":\"s\"}" : "[]").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		// This replaces "bi" for the rest of the test; the next test's register() restores it.
		DatasourceManager.getInstance().putConnection("bi", connection("demo", http.getAddress().getPort()));
		return http;
	}

	@Test
	void aGoodLogonPassesAWrongOneOrNoServerFails() throws Exception {
		connection("demo", server.getPort()).testConnection();
		// A wrong password fails with the message ERROR_LOGIN rather than some other error.
		assertEquals("ERROR_LOGIN", assertThrows(Exception.class, () -> connection("wrong", server.getPort()).testConnection()).getMessage());
		int closed;
		// The socket is closed on leaving the try block, so nothing is expected to listen on the
		// port and the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		int port = closed;
		assertEquals("CONNECT REFUSED", assertThrows(Exception.class, () -> connection("demo", port).testConnection()).getMessage());
	}

	@Test
	void packagesTargetsDimensionsAndFieldsAreListed() throws Exception {
		FineBiCubeDatabaseConnection bi = connection("demo", server.getPort());
		assertArrayEquals(new String[]{"Retail", "Staff"}, bi.getAllCubes());
		// The targets of Retail span both tables; asking for the dimensions of one target lists
		// every field of both tables.
		assertEquals(Arrays.asList("orders.amount", "orders.quantity", "products.price"), names(bi.getAllTargets("Retail")));
		assertEquals(Arrays.asList("orders.customer", "orders.region", "orders.product", "orders.amount", "orders.quantity",
				"orders.order_date", "products.name", "products.category", "products.price"), names(bi.getAllDimensions("Retail", "orders.amount")));
		assertEquals(Arrays.asList("employees.name", "employees.dept", "employees.city", "employees.hired"), names(bi.getAllFields("Staff")));
		// a new connection object given a session made before
		assertEquals(9, names(connection("demo", server.getPort()).getAllDimensions("Retail", "orders.amount", bi.createSessionID())).size());
	}

	@Test
	void oneTargetIsSummedByOneDimension() throws Exception {
		// The first row has an empty region: rows without a region form their own group, sorted
		// ahead of the named ones.
		assertEquals(Arrays.asList("orders.amount|orders.region", "5.0|", "595.5|East", "337.5|North", "524.5|South"),
				table(run("Retail", "orders.amount", "orders.region", null)));
	}

	@Test
	void datesAreGroupedAndRecordsCounted() throws Exception {
		// The Year suffix groups the dates by year, and the record target counts the rows of each
		// group: 1, 8 and 7.
		assertEquals(Arrays.asList("orders.amount|orders." + RECORDS + "|orders.order_date.FR-Designer_Year", "5.0|1|", "716.0|8|2022", "741.5|7|2023"),
				table(run("Retail", "orders.amount,orders." + RECORDS, "orders.order_date.FR-Designer_Year", null)));
		// a package without number fields counts the records of the table
		assertEquals(Arrays.asList("employees|employees.dept", "2|Finance", "2|IT", "2|Sales"),
				table(run("Staff", "employees." + RECORDS, "employees.dept", null)));
	}

	@Test
	void aTargetNotFoundLeavesTheOthersTheirNames() throws Exception {
		// The unknown target gives no column at all, and the other two keep their own names.
		assertEquals(Arrays.asList("orders.amount|orders.quantity|orders.region", "5.0|2.0|", "595.5|14.0|East", "337.5|34.0|North", "524.5|20.0|South"),
				table(run("Retail", "orders.nosuch,orders.amount,orders.quantity", "orders.region", null)));
	}

	@Test
	void rowsAreSortedByEachDimensionInTurn() throws Exception {
		// Sorted by category and then by region, so the empty region comes first within
		// Stationery.
		assertEquals(Arrays.asList("orders.quantity|products.category|orders.region", "5.0|Furniture|East", "4.0|Furniture|North",
						"2.0|Furniture|South", "2.0|Stationery|", "9.0|Stationery|East", "30.0|Stationery|North", "18.0|Stationery|South"),
				table(run("Retail", "orders.quantity", "products.category,orders.region", null)));
	}

	@Test
	void stringAndNumberFiltersAreAllMet() throws Exception {
		// Operator 12 with a list in parentheses keeps only the named customers.
		assertEquals(Arrays.asList("orders.amount|orders.customer", "183.5|Alice", "563.0|Bob"),
				table(run("Retail", "orders.amount", "orders.customer", leaf("orders.customer", 12, "(Alice, Bob)"))));

		// The range keeps amounts between 10.0 and 200 under compares 5 and 4, and the region must
		// contain "th". Only rows that meet both conditions remain.
		XMLATreeNodeField range = leaf("orders.amount", 12, 10.0, 200);
		range.setCompares(5, 4);
		XMLAListField both = new XMLAListField();
		both.addJoinField(new XMLAJoinField(XMLAJoinField.AND, range));
		both.addJoinField(new XMLAJoinField(XMLAJoinField.AND, leaf("orders.region", 10, "th")));
		assertEquals(Arrays.asList("orders.amount|orders.region|orders.customer", "162.5|North|Alice", "145.0|North|Carol",
						"21.0|North|Dave", "15.0|South|Alice", "10.0|South|Bob"),
				table(run("Retail", "orders.amount", "orders.region,orders.customer", both)));

		// a bound given as text, the other left empty
		XMLATreeNodeField from = leaf("orders.amount", 12, "100", null);
		// With the upper bound null, only the lower bound counts. Alice sums to 150.0 here against
		// 183.5 unfiltered, so rows are filtered before they are summed.
		from.setCompares(5, 4);
		assertEquals(Arrays.asList("orders.amount|orders.customer", "150.0|Alice", "550.0|Bob", "405.0|Carol", "255.0|Dave"),
				table(run("Retail", "orders.amount", "orders.customer", from)));
	}

	@Test
	void aFailedLoadReachesTheCaller() throws Exception {
		// Both a known error code and plain text as the load_data answer must reach the caller as
		// a TableDataException.
		for (String answer : new String[]{"ERROR_SESSION_TIMEOUT", "no table"}) {
			HttpServer http = serve(answer.getBytes(StandardCharsets.US_ASCII));
			try {
				// The lambda builds the model and reads its row count, so a failure in either step
				// is caught.
				assertThrows(TableDataException.class, () -> run("Retail", "orders.amount", "orders.region", null).getRowCount());
			} finally {
				// stop(0) shuts the server down without waiting, before the next answer is served.
				http.stop(0);
			}
		}
	}

	@Test
	void anAnswerHoldingOtherClassesIsRefused() throws Exception {
		// A serialized table whose cell is a java.io.File; the load refuses it, and the cause is
		// an InvalidClassException rather than a returned table.
		EmbeddedTableData data = new EmbeddedTableData();
		data.addColumn("orders.amount");
		data.addRow(Arrays.asList(new File("amount")));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(data);
		}
		HttpServer http = serve(bytes.toByteArray());
		try {
			TableDataException e = assertThrows(TableDataException.class, () -> run("Retail", "orders.amount", "orders.region", null).getRowCount());
			assertTrue(e.getCause() instanceof InvalidClassException);
		} finally {
			http.stop(0);
		}
	}
}
