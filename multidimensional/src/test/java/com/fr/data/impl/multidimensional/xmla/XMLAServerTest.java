package com.fr.data.impl.multidimensional.xmla;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.file.DatasourceManager;
import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.olap4j.OlapException;
import org.olap4j.driver.xmla.XmlaOlap4jDriver;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Stream;

import static com.fr.data.impl.multidimensional.xmla.XMLATableDataMdxTest.leaf;
import static com.fr.data.impl.multidimensional.xmla.XMLATableDataMdxTest.list;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The XMLA connection and data sets against the OLAP server stand-in (stubs/olap, olap-server.txt):
 * test, metadata lists, the rows of built and user-defined MDX, and the Essbase licence check.
 */
class XMLAServerTest {

	/**
	 * The JDBC-style XMLA URL that the connection helper passes through unchanged.
	 */
	private static final String URL = "jdbc:xmla:Server=http://localhost/ssasolap/msmdpump.dll";
	private static final String C = "[Customer].[City].[City]";
	private static final String N = "[Customer].[Country].[Country]";
	private static final String P = "[Product].[Category].[Category]";
	private static final String Y = "[Date].[Calendar].[Year]";

	@TempDir
	Path env;

	@BeforeEach
	void register() {
		// Each test gets its own temporary directory as environment. The property is cleared after
		// each test, so no later test points at a directory JUnit has already deleted.
		System.setProperty(FRContext.ENV_PROPERTY, env.toString());
		// Registered under "olap", the name that data() and the data models below look the
		// connection up by.
		DatasourceManager.getInstance().putConnection("olap", connection("Sample"));
	}

	@AfterEach
	void resetEnv() {
		System.clearProperty(FRContext.ENV_PROPERTY);
	}

	static XMLADatabaseConnection connection(String catalog) {
		return new XMLADatabaseConnection(URL, "olap", "secret", catalog, "SSAS");
	}

	/**
	 * The connection name must match the one registered in register(), or the data set has nothing
	 * to run against.
	 */
	static <T extends XMLATableData> T data(T td, String measures, String rows, XMLATreeNodeField filter) {
		td.setConnectionName("olap");
		td.setCube("Sales");
		td.setSelectMeasure(measures);
		td.setSelectDimension(rows);
		td.setFilterStatement(filter);
		return td;
	}

	/** The column names, then each row, cells joined with '|'. */
	static List<String> table(DataModel model) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (int r = -1; r < model.getRowCount(); r++) {
			StringJoiner line = new StringJoiner("|");
			for (int c = 0; c < model.getColumnCount(); c++) {
				// String.valueOf prints an empty cell as "null", which the slicer cases expect.
				line.add(String.valueOf(r < 0 ? model.getColumnName(c) : model.getValueAt(r, c)));
			}
			lines.add(line.toString());
		}
		return lines;
	}

	static List<String> rows(XMLATableData td) throws Exception {
		return table(td.createDataModel(Calculator.createCalculator()));
	}

	@Test
	void testingAConnectionNeedsAKnownCatalog() throws Exception {
		connection("Sample").testConnection();
		assertEquals(Inter.getLocText("Datasource-Connection_successfully") + "!", connection("Sample").connectMessage(true));
		assertThrows(OlapException.class, () -> connection("Nope").testConnection());
		// An empty catalog is reported as a failure message rather than thrown.
		assertEquals(Inter.getLocText("Datasource-Connection_failed") + "! catalog" + Inter.getLocText("NOT_NULL_Des") + "!",
				connection("").connectMessage(true));
	}

	@Test
	void catalogsCubesMeasuresAndDimensions() throws Exception {
		XMLADatabaseConnection browsing = connection("");
		assertArrayEquals(new String[]{"Sample"}, browsing.getAllCatalog());
		assertNull(browsing.getAllCubes());
		XMLADatabaseConnection sample = connection("Sample");
		assertArrayEquals(new String[]{"Sales", "Basic"}, sample.getAllCubes());
		assertArrayEquals(new String[]{"[Measures].[Sales]", "[Measures].[Cost]"}, sample.getAllMeasures("Sales"));
		assertArrayEquals(new String[0], sample.getAllMeasures("Nope"));
		// One array per depth: the dimensions, then their hierarchies, then the levels below.
		assertArrayEquals(new String[][]{{"[Customer]", "[Date]", "[Product]"},
				{"[Customer].[City]", "[Customer].[Country]", "[Date].[Calendar]", "[Product].[Category]"},
				{Y, "[Date].[Calendar].[Quarter]"}}, sample.getAllDimensions("Sales"));
		assertArrayEquals(new String[0][0], sample.getAllDimensions("Nope"));
	}

	@Test
	void testsListingsAndQueriesCloseTheConnectionsTheyOpen() throws Throwable {
		XMLADatabaseConnection sample = connection("Sample");
		List<Executable> calls = List.of(sample::testConnection, () -> connection("").getAllCatalog(), sample::getAllCubes,
				() -> sample.getAllMeasures("Sales"), () -> sample.getAllDimensions("Sales"), () -> sample.getAllDimensions("Basic"),
				() -> new SSASQueryXMLADataModel("olap", "select bad", true).getRowCount());
		// Open connections are counted around each call one at a time, so a leak is pinned to its
		// index by the "call i" message. The malformed query at the end must close its connection
		// too.
		for (int i = 0; i < calls.size(); i++) {
			int open = XmlaOlap4jDriver.openConnections();
			calls.get(i).execute();
			assertEquals(open, XmlaOlap4jDriver.openConnections(), "call " + i);
		}
	}

	@Test
	void anOutlineCubeListsItsMembersAsPathsFromTheRoot() {
		String[][] dimensions = connection("Sample").getAllDimensions("Basic");
		assertEquals(3, dimensions.length);
		assertArrayEquals(new String[]{"[Year]"}, dimensions[0]);
		assertArrayEquals(new String[]{"[Year].[Qtr1]", "[Year].[Qtr2]", "[Year].[Qtr3]", "[Year].[Qtr4]"}, dimensions[1]);
		// Only the first two of the twelve months are checked by name; they must follow the
		// outline order.
		assertEquals(Arrays.asList("[Year].[Qtr1].[Jan]", "[Year].[Qtr1].[Feb]"), Arrays.asList(dimensions[2]).subList(0, 2));
		assertEquals(12, dimensions[2].length);
	}

	@Test
	void ssasRowsOfOneMeasureByOneDimension() throws Exception {
		assertEquals(Arrays.asList("Country|Sales", "France|1500.0", "Germany|1416.0", "United Kingdom|344.0"),
				rows(data(new SSASQueryXMLATableData(), "[Measures].[Sales]", "[Customer].[Country]", null)));
	}

	@Test
	void twoDimensionsLeaveOutTheirEmptyCombinations() throws Exception {
		// Two countries by two years make four combinations per country pair, six in all. The
		// United Kingdom has no 2013 facts, so only five rows come back.
		assertEquals(Arrays.asList("Country|Year|Sales|Cost", "France|2012|483.0|303.0", "France|2013|1017.0|649.0",
				"Germany|2012|782.0|486.0", "Germany|2013|634.0|401.0", "United Kingdom|2012|344.0|215.0"),
				rows(data(new SSASQueryXMLATableData(), "[Measures].[Sales],[Measures].[Cost]", N + "," + Y, null)));
	}

	@Test
	void hanaRowsOfAFilteredRowLevelBesideAnotherAndASlicer() throws Exception {
		// The conditions are ANDed. The country condition filters a level on the rows, while the
		// category condition is on a hierarchy outside the rows and only narrows the sums.
		XMLATreeNodeField filter = list(leaf(N, 0, "France"), leaf(P, 12, "(Bikes,Cars)"));
		assertEquals(Arrays.asList("Country|Year|Sales", "France|2012|185.0", "France|2013|575.0"),
				rows(data(new SAPHANAQueryXMLATableData(), "[Measures].[Sales]", N + "," + Y, filter)));
	}

	static Stream<Arguments> rowFilters() {
		return Stream.of(
				Arguments.of(leaf(C, 2, "Lyon"), List.of("Berlin", "Munich", "London")),
				Arguments.of(leaf(C, 13, "(Paris,London)"), List.of("Lyon", "Berlin", "Munich")),
				Arguments.of(leaf(C, 6, "L"), List.of("Lyon", "London")),
				Arguments.of(list(leaf(C, 3, "Lyon"), leaf(C, 10, "i")), List.of("Berlin", "Munich")));
	}

	@ParameterizedTest
	@MethodSource("rowFilters")
	void aFilterOnTheRowLevelKeepsItsMatchingMembers(XMLATreeNodeField filter, List<String> cities) throws Exception {
		List<String> rows = rows(data(new SSASQueryXMLATableData(), "[Measures].[Sales]", C, filter));
		List<String> names = new ArrayList<String>();
		// Skips the header and keeps the text before the first '|', which is the city.
		for (String row : rows.subList(1, rows.size())) {
			names.add(row.substring(0, row.indexOf('|')));
		}
		assertEquals(cities, names);
	}

	static Stream<Arguments> slicers() {
		return Stream.of(
				Arguments.of(0, "Scooters", List.of("France|270.0", "Germany|95.0", "United Kingdom|null")),
				Arguments.of(12, "(Bikes, Cars)", List.of("France|760.0", "Germany|900.0", "United Kingdom|135.0")),
				Arguments.of(11, "e", List.of("France|456.0", "Germany|457.0", "United Kingdom|null")));
	}

	@ParameterizedTest
	@MethodSource("slicers")
	void aFilterOnAnotherHierarchySumsOnlyItsFacts(int op, String value, List<String> expected) throws Exception {
		List<String> rows = rows(data(new SSASQueryXMLATableData(), "[Measures].[Sales]", "[Customer].[Country]", leaf(P, op, value)));
		assertEquals(expected, rows.subList(1, rows.size()));
	}

	@Test
	void userDefinedMdxRunsWithItsParameter() throws Exception {
		SSASQueryXMLATableData td = new SSASQueryXMLATableData();
		td.setConnectionName("olap");
		// ${y} is replaced by the parameter value before the query runs.
		td.setUserDefinedMdx("select {[Measures].[Sales]} on columns, {" + C + "} on rows from [Sales] where (" + Y + ".[${y}])");
		td.setParams(new Parameter[]{new Parameter("y", "2012")});
		assertEquals(Arrays.asList("[Customer].[City]|[Measures].[Sales]", "Paris|195.0", "Lyon|288.0", "Berlin|225.0",
				"Munich|557.0", "London|344.0"), rows(td));
		td.setParams(new Parameter[]{new Parameter("y", "1999")});
		// 1999 matches no member, so the model has neither columns nor rows.
		assertEquals(Arrays.asList(""), rows(td));
	}

	static Stream<Arguments> layouts() {
		String m = "{[Measures].[Sales],[Measures].[Cost]}";
		String y = "{" + Y + "}";
		String fr = "{" + N + ".[France]}";
		String s = "[Measures].[Sales]|[Measures].[Cost]";
		// Each measure gets its own column and each other hierarchy one column named by it.
		// Columns appear in the order the expected headers show, and there is one row per tuple.
		return Stream.of(
				Arguments.of(y + " on columns, " + m + " on rows",
						List.of(s + "|[Date].[Calendar]", "1609.0|1004.0|2012", "1651.0|1050.0|2013")),
				Arguments.of(fr + " on columns, (" + m + "," + y + ") on rows", List.of(
						"[Measures].[Sales]|[Date].[Calendar]|[Measures].[Cost]|[Customer].[Country]", "483.0|2012|303.0|France",
						"1017.0|2013|649.0|France")),
				Arguments.of(fr + " on columns, (" + y + "," + m + ") on rows", List.of("[Date].[Calendar]|" + s + "|[Customer].[Country]",
						"2012|483.0|303.0|France", "2013|1017.0|649.0|France")),
				Arguments.of("(" + m + "," + y + ") on columns, " + fr + " on rows", List.of(
						"[Customer].[Country]|[Measures].[Sales]|[Date].[Calendar]|[Measures].[Cost]", "France|483.0|2012|303.0",
						"France|1017.0|2013|649.0")),
				Arguments.of("(" + y + "," + m + ") on columns, " + fr + " on rows", List.of("[Customer].[Country]|[Date].[Calendar]|" + s,
						"France|2012|483.0|303.0", "France|2013|1017.0|649.0")));
	}

	@ParameterizedTest
	@MethodSource("layouts")
	void userDefinedMdxOfEachLayoutGivesOneRowPerTuple(String axes, List<String> expected) throws Exception {
		assertEquals(expected, table(new SSASQueryXMLADataModel("olap", "select " + axes + " from [Sales]", true)));
	}

	@Test
	void theEssbaseDataSetIsRefusedByTheLicence() throws Exception {
		EssBaseQueryXMLATableData td = data(new EssBaseQueryXMLATableData(), "[Measures].[Sales]", "[Year].[Qtr1].[Jan]", null);
		// The catalog and cube are given together, dot-separated.
		td.setCube("Sample.Basic");
		// Building the model does not check the licence; the refusal only comes when rows are
		// first asked for.
		DataModel model = td.createDataModel(Calculator.createCalculator());
		assertThrows(RegistEditionException.class, model::getRowCount);
	}
}
