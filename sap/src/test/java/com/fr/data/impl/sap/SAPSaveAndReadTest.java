/*
 * Saves SAP connections, the three SAP data set kinds and SAP transfers as XML resources in a
 * temporary env folder, then reads them back into new objects. Each read-back object is compared
 * with the one saved. Before each test the env property points FRContext at that test's folder,
 * and after the test the property is cleared, so the manager singletons write and read only there.
 * Connections and data sets go through DatasourceManager's writeResource and readXMLFile.
 * Transfers are written through the env and read back by SAPTransferManager. The last test resets
 * that manager's static instance by reflection to check what a second caller sees while the first
 * is still reading.
 */
package com.fr.data.impl.sap;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.core.db.dml.Table;
import com.fr.file.DatasourceManager;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * SAP connections, the three SAP data set kinds and the SAP transfers, saved in the env folder as the designer saves
 * them and read back.
 */
class SAPSaveAndReadTest {
	/**
	 * JUnit gives each test a new empty folder, so no resource file carries over from one test to
	 * the next.
	 */
	@TempDir
	Path env;

	@BeforeEach
	void useEnv() {
		// The property has to be set before getCurrentEnv is called, so that the env is built on
		// this folder rather than a default one.
		System.setProperty(FRContext.ENV_PROPERTY, env.toString());
		FRContext.getCurrentEnv();
	}

	@AfterEach
	void dropEnv() {
		System.clearProperty(FRContext.ENV_PROPERTY);
	}

	/** Writes datasource.xml and reads it back into fresh objects. */
	private static DatasourceManager saveAndRead() throws Exception {
		DatasourceManager manager = DatasourceManager.getInstance();
		manager.writeResource();
		// readXMLFile has to report success, or the objects read back would prove nothing.
		assertTrue(manager.readXMLFile());
		return manager;
	}

	@Test
	void connectionIsReadBackEqualWithItsPasswordEncoded() throws Exception {
		SAPDatabaseConnection conn = new SAPDatabaseConnection();
		conn.setAshost("localhost");
		conn.setSysnr("01");
		conn.setClient("800");
		conn.setUser("ALICE");
		// The password holds & and <, so it also exercises XML escaping. The check on the raw file
		// below shows the plain password never appears in it.
		conn.setPasswd("s3cret&<pw");
		conn.setLang("de");
		conn.setPoolCapacity("5");
		conn.setPeakLimit("20");
		// A connection with only its host set, to see which defaults it reads back with.
		SAPDatabaseConnection sparse = new SAPDatabaseConnection();
		sparse.setAshost("sap.local");
		DatasourceManager.getInstance().putConnection("sap", conn);
		DatasourceManager.getInstance().putConnection("sparse", sparse);

		DatasourceManager back = saveAndRead();
		// The connection read back is a new object, yet equal field by field to the one saved.
		assertNotSame(conn, back.getConnection("sap"));
		assertEquals(conn, back.getConnection("sap"));
		assertFalse(Files.readString(env.resolve("resources/datasource.xml")).contains("s3cret"));
		SAPDatabaseConnection sparseBack = (SAPDatabaseConnection) back.getConnection("sparse");
		// An unset system number comes back as "00", and an unset user and password as empty
		// strings.
		assertEquals("00", sparseBack.getSysnr());
		assertEquals("", sparseBack.getUser());
		assertEquals("", sparseBack.getPasswd());
	}

	@Test
	void customFunctionDataSetKeepsItsInputsOutputsAndParameters() throws Exception {
		CustomFunctionSAPTableData data = new CustomFunctionSAPTableData();
		data.setConnectionName("sap");
		data.setBapiName("Z_MATERIALS_OF_PLANT");
		data.setChoosedTable("MATERIALS");
		// The second input is bound to "rows", a parameter whose value is a Formula.
		data.setSAPInput(new SAPInput[]{input("1", "PLANT", "CHAR", "saparam0"), input("2", "MAXROWS", "INT", "rows")});
		data.setSAPOutput(new SAPOutput[]{output("1", "MATNR", "CHAR", "String"), output("2", "MENGE", "BCD", "BigDecimal")});
		data.setParameters(new Parameter[]{new Parameter("saparam0", "1000"), new Parameter("rows", new Formula("=$max"))});
		DatasourceManager.getInstance().putTableData("materials", data);

		CustomFunctionSAPTableData back = (CustomFunctionSAPTableData) saveAndRead().getTableData("materials");
		assertNotSame(data, back);
		assertEquals("sap", back.getConnectionName());
		assertEquals("Z_MATERIALS_OF_PLANT", back.getBapiName());
		assertEquals("MATERIALS", back.getChoosedTable());
		assertEquals(2, back.getSAPInputCount());
		for (int i = 0; i < 2; i++) {
			assertArrayEquals(data.getSAPInputConfig(i), back.getSAPInputConfig(i));
			assertArrayEquals(data.getSAPOutput()[i].toTableModelData(), back.getSAPOutput()[i].toTableModelData());
		}
		// Position 6 of an input's config row holds the value of its bound parameter, here the
		// formula itself rather than its result.
		assertEquals(new Formula("=$max"), back.getSAPInputConfig(1)[6]);

		// The clone has its own input and output objects: renaming them in the copy leaves the
		// read-back original unchanged.
		CustomFunctionSAPTableData copy = (CustomFunctionSAPTableData) back.clone();
		copy.getSAPInput()[0].setParaName("WERKS");
		copy.getSAPOutput()[0].setColName("MAKTX");
		assertEquals("PLANT", back.getSAPInput()[0].getParaName());
		assertEquals("MATNR", back.getSAPOutput()[0].getColName());
	}

	@Test
	void transparentTableAndGeneralQueryDataSetsKeepTheirTexts() throws Exception {
		SimpleGeneralQuerySAPTableData simple = new SimpleGeneralQuerySAPTableData();
		simple.setConnectionName("sap");
		// The table text is saved raw, with ${table} still unfilled, as the read-back check shows.
		simple.setTableName("${table}");
		simple.setSelectClaus("MATNR,\nMTART");
		simple.setWhereClaus("MTART='FERT'\nAND MATNR LIKE 'M%'");
		simple.setParameters(new Parameter[]{new Parameter("table", "MARA")});
		GeneralQuerySAPTableData general = new GeneralQuerySAPTableData();
		general.setConnectionName("sap");
		general.setSelectClausV6("M~MATNR,\nT~MAKTX AS TEXT");
		general.setFromClausV6("MARA AS M INNER JOIN MAKT AS T ON M~MATNR = T~MATNR");
		general.setWhereClausV6("T~SPRAS = 'E'");
		DatasourceManager.getInstance().putTableData("simple", simple);
		DatasourceManager.getInstance().putTableData("general", general);

		DatasourceManager back = saveAndRead();
		SimpleGeneralQuerySAPTableData simpleBack = (SimpleGeneralQuerySAPTableData) back.getTableData("simple");
		assertEquals("sap", simpleBack.getConnectionName());
		assertEquals("${table}", simpleBack.getTableName());
		assertEquals("MATNR,\nMTART", simpleBack.getSelectClaus());
		assertEquals("MTART='FERT'\nAND MATNR LIKE 'M%'", simpleBack.getWhereClaus());
		// getParameters(null) returns the stored parameters; the one value saved comes back as
		// MARA.
		assertEquals("MARA", simpleBack.getParameters(null)[0].getValue());
		GeneralQuerySAPTableData generalBack = (GeneralQuerySAPTableData) back.getTableData("general");
		assertEquals("sap", generalBack.getConnectionName());
		assertEquals(general.getSelectClausV6(), generalBack.getSelectClausV6());
		assertEquals(general.getFromClausV6(), generalBack.getFromClausV6());
		assertEquals(general.getWhereClausV6(), generalBack.getWhereClausV6());
	}

	@Test
	void transferManagerReadsBackTwoTransfersInOrder() throws Exception {
		SAPTransfer first = new SAPTransfer();
		first.setSAPTableDataName("materials");
		first.setExportDataBaseName("warehouse");
		first.setExportTable(new Table("MATERIAL"));
		first.setSubmitType(SAPTransfer.SUBMIT_TYPE_INTELLI);
		// The five configs cover a DSColumn, a Formula, an Integer, a String with XML special
		// characters and a Date. Each must come back equal to the one saved, as assertArrayEquals
		// in assertSameTransfer checks.
		first.addColumnConfig(new SAPTransferColumnConfig(true, new DSColumn("materials", "MATNR"), "ID"));
		first.addColumnConfig(new SAPTransferColumnConfig(false, new Formula("=$SYN_COLUMN1"), "CODE"));
		first.addColumnConfig(new SAPTransferColumnConfig(false, Integer.valueOf(7), "QTY"));
		first.addColumnConfig(new SAPTransferColumnConfig(false, "a <note> & more", "NOTE"));
		first.addColumnConfig(new SAPTransferColumnConfig(false, new Date(1700000000000L), "LOADED"));
		SAPTransfer second = new SAPTransfer();
		second.setSAPTableDataName("plants");
		second.setExportDataBaseName("warehouse");
		// An export table with a schema as well as a name, so both parts are checked on read-back.
		second.setExportTable(new Table("ARCHIVE", "OLD_PLANT"));
		second.setSubmitType(SAPTransfer.SUBMIT_TYPE_DELETE);
		second.addColumnConfig(new SAPTransferColumnConfig(true, new DSColumn("plants", "WERKS"), "PLANT"));
		second.addColumnConfig(new SAPTransferColumnConfig(false, Double.valueOf(2.5), "RATE"));
		second.addColumnConfig(new SAPTransferColumnConfig(false, Boolean.TRUE, "ACTIVE"));
		SAPTransferManager manager = SAPTransferManager.getInstance();
		// Clears transfers left in the singleton by earlier tests, so only these two are written.
		manager.clearAllSAPTransfer();
		// "second" is put before "first". The read-back order asserted below is this order of
		// insertion, not alphabetical.
		manager.putSAPTransfer("second", second);
		manager.putSAPTransfer("first", first);

		FRContext.getCurrentEnv().writeResource(manager);
		// Reading replaces the singleton, so getInstance afterwards returns a different manager
		// holding the read transfers.
		assertTrue(manager.readXMLFile());
		SAPTransferManager back = SAPTransferManager.getInstance();
		assertNotSame(manager, back);
		List<String> names = new ArrayList<String>();
		for (Iterator it = back.getSAPTransferNameIterator(); it.hasNext(); ) {
			names.add((String) it.next());
		}
		assertEquals(List.of("second", "first"), names);
		assertSameTransfer(first, back.getSAPTransfer("first"));
		assertSameTransfer(second, back.getSAPTransfer("second"));
	}

	@Test
	void aSecondCallerOnFirstUseWaitsForTheReadTransfers() throws Exception {
		SAPTransferManager manager = SAPTransferManager.getInstance();
		manager.clearAllSAPTransfer();
		// Two thousand transfers make the read long enough that a second caller can arrive while
		// the first is still reading.
		for (int i = 0; i < 2000; i++) {
			SAPTransfer transfer = new SAPTransfer();
			transfer.setSAPTableDataName("t" + i);
			manager.putSAPTransfer("t" + i, transfer);
		}
		FRContext.getCurrentEnv().writeResource(manager);
		// Clearing the static field "manager" makes the next getInstance build a new manager from
		// the file.
		Field instance = SAPTransferManager.class.getDeclaredField("manager");
		instance.setAccessible(true);
		instance.set(null, null);
		// The started thread becomes the first caller. The loop waits until it has stored the new
		// instance, or has died, and only then makes this thread the second caller.
		Thread first = new Thread(SAPTransferManager::getInstance);
		first.start();
		while (instance.get(null) == null && first.isAlive()) {
			Thread.onSpinWait();
		}
		int count = 0;
		// The second caller must see all 2000 names, not a manager that is still part way through
		// its read.
		for (Iterator it = SAPTransferManager.getInstance().getSAPTransferNameIterator(); it.hasNext(); it.next()) {
			count++;
		}
		// Joined before the assertion, so the first thread has finished before the test ends.
		first.join();
		assertEquals(2000, count);
	}

	/**
	 * Compares the transfer fields one by one, and the column configs through their own equals.
	 */
	private static void assertSameTransfer(SAPTransfer expected, SAPTransfer actual) {
		assertEquals(expected.getSAPTableDataName(), actual.getSAPTableDataName());
		assertEquals(expected.getExportDataBaseName(), actual.getExportDataBaseName());
		assertEquals(expected.getSubmitType(), actual.getSubmitType());
		assertEquals(expected.getExportTable().getSchema(), actual.getExportTable().getSchema());
		assertEquals(expected.getExportTable().getName(), actual.getExportTable().getName());
		assertArrayEquals(expected.getColumnConfigs(), actual.getColumnConfigs());
	}

	private static SAPInput input(String no, String name, String type, String bound) {
		SAPInput input = new SAPInput();
		input.setNo(no);
		input.setParaName(name);
		input.setType(type);
		input.setReturnName("");
		// The data type follows the SAP type: String for CHAR and Integer for anything else. The
		// return name is left blank.
		input.setDataType("CHAR".equals(type) ? "String" : "Integer");
		input.setCorresPara(bound);
		return input;
	}

	private static SAPOutput output(String no, String name, String type, String dataType) {
		SAPOutput output = new SAPOutput();
		output.setNo(no);
		output.setColName(name);
		output.setType(type);
		output.setDataType(dataType);
		return output;
	}
}
