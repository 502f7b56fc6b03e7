/*
 * Runs the SAP jobs against an in-process SAP system: the connection test, the function search, a
 * function's inputs, tables and columns, and loading the rows of the three data set kinds. Before
 * each test a fresh env folder is set and a working logon is stored as connection "sap". The data
 * sets and the SAPUtilsJDK5 calls reach SAP through that name. The rows helper turns a model into
 * a header line followed by one line per row, cells joined by " | ", so whole results can be
 * compared as lists.
 */
package com.fr.data.impl.sap;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The SAP jobs against the in-process SAP system of the JCo stand-in: connection test, function search, a
 * function's interface and the rows of the three data set kinds, each through a connection named "sap" in the env.
 */
class SAPSystemJobsTest {
	@TempDir
	Path env;

	@BeforeEach
	void connection() {
		System.setProperty(FRContext.ENV_PROPERTY, env.toString());
		// The connection is put under the name "sap" before each test; the utilities and data sets
		// below look it up by that name.
		DatasourceManager.getInstance().putConnection("sap", logon("DEVELOPER", "init1234"));
	}

	@AfterEach
	void dropEnv() {
		System.clearProperty(FRContext.ENV_PROPERTY);
	}

	@Test
	void connectionTestPassesForAGoodLogonAndFailsForAWrongPassword() throws Exception {
		SAPDatabaseConnection good = logon("DEVELOPER", "init1234");
		good.testConnection();
		assertEquals("Datasource-Connection_successfully!", good.connectMessage(true));
		// A successful test leaves no pool.jcoDestination file in the working folder.
		assertFalse(new File("pool.jcoDestination").exists());

		SAPDatabaseConnection wrong = logon("DEVELOPER", "init123");
		Exception e = assertThrows(Exception.class, wrong::testConnection);
		// The cause of the failure names LOGON_FAILURE. Its text is also passed as the assertion
		// message, to show it if the check fails.
		assertTrue(String.valueOf(e.getCause()).contains("LOGON_FAILURE"), String.valueOf(e.getCause()));
		assertEquals("Datasource-Connection_failed!", wrong.connectMessage(false));
	}

	@Test
	void aDestinationThatCannotBeMadeLeavesNoPasswordFileBehind() {
		SAPDatabaseConnection conn = logon("DEVELOPER", "init1234");
		// A peak limit that is not a number makes getConnection fail, and the check after it shows
		// that no destination file is left behind.
		conn.setPeakLimit("ten");
		assertThrows(Exception.class, conn::getConnection);
		assertFalse(new File("pool.jcoDestination").exists());
	}

	@Test
	void searchFindsTheMatchingFunctionsOrNone() {
		// Matching ignores case and surrounding spaces: " bapi " finds the two functions whose
		// names contain BAPI.
		SAPFunction[] found = SAPUtilsJDK5.searchFunction(" bapi ", "sap");
		assertEquals(2, found.length);
		// Each found row starts with its number, counted from "1", then the function name.
		assertArrayEquals(new String[]{"1", "Z_BAPI_MATERIAL_STOCK", "ZMATERIAL", "M", "Stock of materials per plant"},
				found[0].toTableModelData());
		assertEquals("Z_BAPI_PLANT_LIST", found[1].toTableModelData()[1]);
		// No match gives null, not an empty array.
		assertNull(SAPUtilsJDK5.searchFunction("nothing", "sap"));
	}

	@Test
	void functionInterfaceGivesNumberedInputsItsTablesAndTheirColumns() {
		SAPInput[] inputs = SAPUtilsJDK5.getBapiInput("sap", "Z_BAPI_MATERIAL_STOCK");
		List<String> rows = new ArrayList<String>();
		for (SAPInput in : inputs) {
			rows.add(String.join(" ", in.getNo(), in.getParaName(), in.getType(), in.getDataType(), in.getCorresPara()));
		}
		// Inputs are numbered from 1 and bound by position to parameters saparam0, saparam1 and so
		// on. CHAR maps to String, DATE to Date and INT to Integer.
		assertEquals(List.of("1 PLANT CHAR String saparam0", "2 LANGUAGE CHAR String saparam1",
				"3 CREATED_FROM DATE Date saparam2", "4 MAX_ROWS INT Integer saparam3"), rows);
		// A function without inputs gives an empty array; the search above gives null when nothing
		// matches.
		assertEquals(0, SAPUtilsJDK5.getBapiInput("sap", "Z_BAPI_PLANT_LIST").length);

		assertArrayEquals(new String[]{"STOCK", "RETURN"}, SAPUtilsJDK5.getBapiTablesNameByCon("sap", "Z_BAPI_MATERIAL_STOCK"));
		SAPOutput[] outputs = SAPUtilsJDK5.getBapiOutput("sap", "Z_BAPI_MATERIAL_STOCK", "STOCK");
		// Outputs are numbered from 1. BCD maps to BigDecimal and DATE to Date.
		assertEquals(7, outputs.length);
		assertArrayEquals(new String[]{"5", "QUANTITY", "BCD", "BigDecimal"}, outputs[4].toTableModelData());
		assertArrayEquals(new String[]{"7", "CREATED_ON", "DATE", "Date"}, outputs[6].toTableModelData());
	}

	@Test
	void tableColumnNamesAreTheChosenTablesColumns() {
		// Even with null as the third argument, the columns of the chosen table STOCK come back.
		SAPOutput[] columns = SAPUtilsJDK5.getBapiTablesColumnNames("sap", "Z_BAPI_MATERIAL_STOCK", null, "STOCK");
		assertEquals(7, columns.length);
		assertArrayEquals(new String[]{"5", "QUANTITY", "BCD", "BigDecimal"}, columns[4].toTableModelData());
	}

	@Test
	void customFunctionDataSetSendsBoundInputsAndKeepsTheOutputsTheUserLeft() throws Exception {
		CustomFunctionSAPTableData data = new CustomFunctionSAPTableData();
		data.setConnectionName("sap");
		data.setBapiName("Z_BAPI_MATERIAL_STOCK");
		data.setChoosedTable("STOCK");
		data.setSAPInput(SAPUtilsJDK5.getBapiInput("sap", "Z_BAPI_MATERIAL_STOCK"));
		SAPOutput[] outputs = SAPUtilsJDK5.getBapiOutput("sap", "Z_BAPI_MATERIAL_STOCK", "STOCK");
		// the user deleted every output row but the description and the quantity
		data.setSAPOutput(new SAPOutput[]{outputs[1], outputs[4]});
		// saparam0 is a formula worked out against the calculator's plant value 1000, and saparam1
		// is plain "D". No parameter is given for saparam2 or saparam3.
		data.setParameters(new Parameter[]{new Parameter("saparam0", new Formula("=$plant")), new Parameter("saparam1", "D")});
		Calculator cal = Calculator.createCalculator();
		cal.set("plant", "1000");

		// Only the two outputs kept become columns. A material without a description shows an
		// empty cell, and BCD quantities keep three decimals.
		assertEquals(List.of("DESCRIPTION | QUANTITY", "Trekkingrad | 15.000", "Stahlrohr | 500.000", " | 80.000", "Rahmen | 40.000"),
				rows(data.createDataModel(cal)));
	}

	@Test
	void transparentTableDataSetReadsChosenColumnsOfTheRowsTheWhereLineKeeps() throws Exception {
		assertEquals(List.of("MANDT", "MATNR", "ERSDA", "MTART", "MATKL", "MEINS", "BRGEW"),
				Arrays.asList(SAPUtilsJDK5.getTransparentTableColumnNames("sap", "MARA")));
		SimpleGeneralQuerySAPTableData data = new SimpleGeneralQuerySAPTableData();
		data.setConnectionName("sap");
		data.setTableName("MARA");
		data.setSelectClaus("MATNR,\nBRGEW");
		data.setWhereClaus("MTART='${type}'");
		data.setParameters(new Parameter[]{new Parameter("type", "FERT")});

		// The where line, filled with FERT, keeps two of the MARA rows.
		assertEquals(List.of("MATNR | BRGEW", "FIN-400 | 14.200", "FIN-500 | 9.800"), rows(data.createDataModel(Calculator.createCalculator())));
	}

	@Test
	void generalQueryJoinsTwoTablesByTheirAliases() throws Exception {
		GeneralQuerySAPTableData data = new GeneralQuerySAPTableData();
		data.setConnectionName("sap");
		data.setSelectClausV6("a~MATNR,\nb~MAKTX AS TEXT");
		data.setFromClausV6("MARA AS a INNER JOIN MAKT AS b ON a~MATNR = b~MATNR");
		data.setWhereClausV6("b~SPRAS='${lang}'\nAND a~MTART <> 'ROH'");
		data.setParameters(new Parameter[]{new Parameter("lang", "E")});

		// Column names come from the AS name or from the field after the ~, so b~MAKTX AS TEXT is
		// named TEXT.
		assertEquals(List.of("MATNR | TEXT", "FIN-400 | Touring bike", "FIN-500 | City bike", "SEMI-300 | Frame"),
				rows(data.createDataModel(Calculator.createCalculator())));
	}

	@Test
	void anUnknownTableFailsInsteadOfGivingNoColumnsOrRows() throws Exception {
		// An unknown table gives null column names.
		assertNull(SAPUtilsJDK5.getTransparentTableColumnNames("sap", "ZNOTHERE"));
		SimpleGeneralQuerySAPTableData simple = new SimpleGeneralQuerySAPTableData();
		simple.setConnectionName("sap");
		simple.setTableName("ZNOTHERE");
		simple.setSelectClaus("MATNR");
		// The model is still built; the error only surfaces as a TableDataException when its rows
		// are first loaded.
		assertThrows(TableDataException.class, simple.createDataModel(Calculator.createCalculator())::getRowCount);
		GeneralQuerySAPTableData general = new GeneralQuerySAPTableData();
		general.setConnectionName("sap");
		general.setSelectClausV6("z~MATNR");
		general.setFromClausV6("ZNOTHERE AS z");
		// The general query fails the same way for an unknown table in its from text.
		assertThrows(TableDataException.class, general.createDataModel(Calculator.createCalculator())::getRowCount);
	}

	@Test
	void aFailedLoadIsTriedAgainAndNotReadAsNoRows() throws Exception {
		DatasourceManager.getInstance().putConnection("sap", logon("DEVELOPER", "init123"));
		SimpleGeneralQuerySAPTableData simple = new SimpleGeneralQuerySAPTableData();
		simple.setConnectionName("sap");
		simple.setTableName("MARA");
		simple.setSelectClaus("MATNR");
		DataModel model = simple.createDataModel(Calculator.createCalculator());
		// The first load fails because the connection "sap" now has the wrong password.
		assertThrows(TableDataException.class, model::getRowCount);
		DatasourceManager.getInstance().putConnection("sap", logon("DEVELOPER", "init1234"));
		// After the working connection is put back, the same model loads again and gets 5 rows.
		// The failure was not kept as an empty result.
		assertEquals(5, model.getRowCount());
	}

	private static SAPDatabaseConnection logon(String user, String password) {
		SAPDatabaseConnection conn = new SAPDatabaseConnection();
		conn.setAshost("localhost");
		conn.setSysnr("00");
		conn.setClient("100");
		conn.setUser(user);
		conn.setPasswd(password);
		return conn;
	}

	/** The column names, then each row, cells joined by " | ". */
	private static List<String> rows(DataModel model) throws Exception {
		// Starting r at -1 makes the first line the column names. The one cells array is reused
		// for every row, because String.join copies its contents into a new string.
		List<String> rows = new ArrayList<String>();
		String[] cells = new String[model.getColumnCount()];
		for (int r = -1; r < model.getRowCount(); r++) {
			for (int c = 0; c < cells.length; c++) {
				cells[c] = String.valueOf(r < 0 ? model.getColumnName(c) : model.getValueAt(r, c));
			}
			rows.add(String.join(" | ", cells));
		}
		return rows;
	}
}
