/*
 * Builds the SAP designer panes headless and checks them against the in-process SAP system and an
 * in-memory H2 database registered as "h2". Most panes are filled from an object and read back
 * with updateBean, and the result is compared by equals or by its XML text. The function browser,
 * the column chooser and the connection list are driven through their own components. The
 * recursive all helper finds those components, and synthetic mouse events operate them. The sync
 * pane has to return the transfers of SAPTransferManager unchanged in XML.
 */
package com.fr.design.plugin.sap;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.sap.CustomFunctionSAPTableData;
import com.fr.data.impl.sap.GeneralQuerySAPTableData;
import com.fr.data.impl.sap.SAPDatabaseConnection;
import com.fr.data.impl.sap.SAPInput;
import com.fr.data.impl.sap.SAPOutput;
import com.fr.data.impl.sap.SAPTableData;
import com.fr.data.impl.sap.SAPTransfer;
import com.fr.data.impl.sap.SAPTransferColumnConfig;
import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.data.impl.sap.SimpleGeneralQuerySAPTableData;
import com.fr.design.gui.controlpane.JControlPane;
import com.fr.design.gui.controlpane.NameObjectCreator;
import com.fr.design.gui.controlpane.NameableCreator;
import com.fr.file.DatasourceManager;
import com.fr.general.NameObject;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.script.Calculator;
import com.fr.stable.Nameable;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLPrintWriter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The SAP designer panes, built headless as the designer start builds them, against the in-process SAP system: each
 * pane filled from an object and read back equal, and the function browser's and column chooser's rows.
 */
class SAPDesignerPanesTest {
	@TempDir
	Path env;

	@BeforeEach
	void connections() throws Exception {
		System.setProperty(FRContext.ENV_PROPERTY, env.toString());
		DatasourceManager.getInstance().putConnection("sap", logon("init1234"));
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this first connection is
		// dropped, so the "h2" connection later sees the MATERIAL table.
		String url = "jdbc:h2:mem:designer;DB_CLOSE_DELAY=-1";
		// IF NOT EXISTS is needed because the named in-memory database outlives a single test
		// within the JVM.
		DriverManager.getConnection(url).createStatement().execute(
				"CREATE TABLE IF NOT EXISTS MATERIAL(MATNR VARCHAR(18) PRIMARY KEY, WEIGHT DECIMAL(13,3), SOURCE VARCHAR(10))");
		DatasourceManager.getInstance().putConnection("h2", new JDBCDatabaseConnection("org.h2.Driver", url, "", ""));
	}

	@AfterEach
	void dropEnv() {
		System.clearProperty(FRContext.ENV_PROPERTY);
	}

	@Test
	void connectionPaneReadsBackItsConnectionAndTestsIt() {
		SAPConnectionPane pane = new SAPConnectionPane();
		SAPDatabaseConnection conn = logon("init1234");
		pane.populateBean(conn);
		// The pane filled from a connection gives back an equal connection.
		assertEquals(conn, pane.updateBean());
		assertEquals("Datasource-Connection_successfully!", pane.testConnection());

		// Refilled with a wrong password, the same pane's test reports failure.
		pane.populateBean(logon("wrong"));
		assertEquals("Datasource-Connection_failed!", pane.testConnection());
	}

	@Test
	void connectionListShowsAndStoresEachEntrysOwnValues() throws Exception {
		SAPConnectionImpl provider = new SAPConnectionImpl();
		// A control pane with a single creator built from the SAP provider, the way a connection
		// list offers the SAP type.
		JControlPane list = new JControlPane() {
			public NameableCreator[] createNameableCreators() {
				return new NameableCreator[]{new NameObjectCreator(provider.nameForConnection(), provider.iconPathForConnection(),
						provider.classForConnection(), provider.appearanceForConnection())};
			}

			protected String title4PopupWindow() {
				return "Data Connections";
			}
		};
		SAPDatabaseConnection developer = logon("init1234");
		SAPDatabaseConnection trainer = logon("train200");
		trainer.setClient("200");
		trainer.setUser("TRAINER");
		// Clones go into the list, so edits made through the panes cannot change developer and
		// trainer, which are compared after the save.
		list.populate(new Nameable[]{new NameObject("dev", developer.clone()), new NameObject("train", trainer.clone())});
		JList names = all(list, JList.class).get(0);
		// Selecting the second entry and then the first makes the editor show the first entry
		// again after the second one. The fields must then show the developer's client and user
		// and nothing of the trainer's.
		names.setSelectedIndex(1);
		names.setSelectedIndex(0);
		List<String> shown = new ArrayList<String>();
		for (JTextField field : all(list, JTextField.class)) {
			shown.add(field.getText());
		}
		assertTrue(shown.containsAll(Arrays.asList("100", "DEVELOPER")), shown.toString());
		assertFalse(shown.contains("TRAINER"), shown.toString());

		DatasourceManager manager = DatasourceManager.getInstance();
		manager.clearAllConnection();
		// Each named entry from the list is stored as a connection, as when the list is saved.
		for (Nameable item : list.update()) {
			manager.putConnection(item.getName(), (Connection) ((NameObject) item).getObject());
		}
		manager.writeResource();
		// A new manager reads the written file, so equality here proves the values came through
		// the XML and not from shared objects.
		DatasourceManager stored = new DatasourceManager();
		stored.readXMLFile();
		assertEquals(developer, stored.getConnection("dev"));
		assertEquals(trainer, stored.getConnection("train"));
	}

	@Test
	void tableDataPaneReadsBackEachKind() {
		CustomFunctionSAPTableData custom = new CustomFunctionSAPTableData();
		custom.setBapiName("Z_BAPI_MATERIAL_STOCK");
		custom.setChoosedTable("STOCK");
		custom.setSAPInput(new SAPInput[]{input("1", "PLANT", "saparam0"), input("2", "LANGUAGE", "saparam1")});
		custom.setSAPOutput(new SAPOutput[]{output("1", "MATERIAL"), output("2", "QUANTITY")});
		custom.setParameters(new Parameter[]{new Parameter("saparam0", "1000"), new Parameter("saparam1", "E")});

		SimpleGeneralQuerySAPTableData simple = new SimpleGeneralQuerySAPTableData();
		simple.setTableName("MARA");
		simple.setSelectClaus("MATNR,BRGEW");
		simple.setWhereClaus("MTART = '${type}'");
		simple.setParameters(new Parameter[]{new Parameter("type", "FERT")});

		GeneralQuerySAPTableData general = new GeneralQuerySAPTableData();
		general.setSelectClausV6("a~MATNR, b~MAKTX AS TEXT");
		general.setFromClausV6("MARA AS a INNER JOIN MAKT AS b ON a~MATNR = b~MATNR");
		general.setWhereClausV6("b~SPRAS = '${lang}'");
		general.setParameters(new Parameter[]{new Parameter("lang", new Formula("=\"E\""))});

		SAPTableDataPane pane = new SAPTableDataPane();
		// One pane is reused for all three kinds, so each populateBean has to replace what the
		// last kind left.
		for (SAPTableData data : new SAPTableData[]{custom, simple, general}) {
			data.setConnectionName("sap");
			pane.populateBean(data);
			SAPTableData back = pane.updateBean();
			assertSame(data.getClass(), back.getClass());
			// The XML is compared with its parameters block removed, and the parameters separately
			// as a map. This is needed because the parameter order can differ.
			assertEquals(withoutParameters(xml(data)), withoutParameters(xml(back)));
			assertEquals(parameters(data), parameters(back));
		}
	}

	@Test
	void functionBrowserListsTheSearchAndGivesThePickedName() throws Exception {
		SAPFunctionBrowserPane pane = new SAPFunctionBrowserPane("sap");
		// Types the search text and clicks the first button in the pane.
		all(pane, JTextField.class).get(0).setText("bapi");
		JTable table = all(pane, JTable.class).get(0);
		List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
		// Records, for every change of the table model, whether it ran on the event thread.
		table.getModel().addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
		all(pane, AbstractButton.class).get(0).doClick();
		List<Object> names = new ArrayList<Object>();
		// Polls for up to 100 rounds of 50 ms, reading the table on the event thread, until rows
		// appear.
		for (int i = 0; i < 100 && names.isEmpty(); i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				for (int r = 0; r < table.getRowCount(); r++) {
					names.add(table.getValueAt(r, 1));
				}
			});
		}
		assertEquals(Arrays.asList("Z_BAPI_MATERIAL_STOCK", "Z_BAPI_PLANT_LIST"), names);
		// the model is filled on the event thread only
		assertTrue(!onEventThread.isEmpty() && !onEventThread.contains(false), onEventThread.toString());
		// Before any row is picked, update returns null.
		assertNull(pane.update());

		table.setRowSelectionInterval(1, 1);
		// A single click on the selected row picks that row, so update then returns the name in
		// row 1.
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		assertEquals("Z_BAPI_PLANT_LIST", pane.update());
	}

	@Test
	void columnChooserListsTheTableAndGivesTheCheckedColumns() throws Exception {
		SAPColumnChooserPane pane = new SAPColumnChooserPane("sap", "T001W");
		JList list = all(pane, JList.class).get(0);
		// The list has six entries for the five columns of T001W.
		assertEquals(6, list.getModel().getSize());
		// Releasing on entry 0 checks every column.
		release(list, 0);
		assertEquals(Arrays.asList("MANDT", "WERKS", "NAME1", "ORT01", "LAND1"), pane.getVector());
		// Entries from 1 up are the columns in order, so entries 1 and 4 uncheck MANDT and ORT01.
		release(list, 1);
		release(list, 4);
		assertEquals(Arrays.asList("WERKS", "NAME1", "LAND1"), pane.getVector());
		// Entry 0 again unchecks every column.
		release(list, 0);
		assertEquals(Arrays.asList(), pane.getVector());
	}

	@Test
	void syncManagerReadsBackItsTransfers() throws Exception {
		SimpleGeneralQuerySAPTableData stock = new SimpleGeneralQuerySAPTableData();
		stock.setConnectionName("sap");
		stock.setTableName("MARA");
		DatasourceManager.getInstance().putTableData("materials", stock);
		SAPTransfer transfer = new SAPTransfer();
		transfer.setSAPTableDataName("materials");
		transfer.setExportDataBaseName("h2");
		transfer.setExportTable(new Table("PUBLIC", "MATERIAL"));
		// The first config is the key MATNR from the data set. WEIGHT gets a formula and SOURCE a
		// constant, all written to PUBLIC.MATERIAL in "h2".
		transfer.setSubmitType(SAPTransfer.SUBMIT_TYPE_UPDATE);
		transfer.addColumnConfig(new SAPTransferColumnConfig(true, new DSColumn("materials", "MATNR"), "MATNR"));
		transfer.addColumnConfig(new SAPTransferColumnConfig(false, new Formula("=$SYN_COLUMN1"), "WEIGHT"));
		transfer.addColumnConfig(new SAPTransferColumnConfig(false, "designer", "SOURCE"));
		SAPTransferManager manager = SAPTransferManager.getInstance();
		manager.clearAllSAPTransfer();
		manager.putSAPTransfer("t1", transfer);
		// The manager's XML before the pane touches it, to compare with after the pane's update.
		String before = xml(manager);

		SAPSyncPane pane = new SAPSyncPane();
		pane.populate(manager);
		SAPTransferPane transferPane = all(pane, SAPTransferPane.class).get(0);
		// The transfer pane shown for the single transfer gives back a transfer with the same XML.
		assertEquals(xml(transfer), xml(transferPane.updateBean()));
		pane.update(manager);
		// update stores new transfer objects in the manager, yet the manager's XML is unchanged.
		assertNotSame(transfer, manager.getSAPTransfer("t1"));
		assertEquals(before, xml(manager));
	}

	private static SAPDatabaseConnection logon(String password) {
		SAPDatabaseConnection conn = new SAPDatabaseConnection();
		conn.setAshost("localhost");
		conn.setSysnr("00");
		conn.setClient("100");
		conn.setUser("DEVELOPER");
		conn.setPasswd(password);
		conn.setLang("EN");
		return conn;
	}

	private static SAPInput input(String no, String name, String parameter) {
		SAPInput input = new SAPInput();
		input.setNo(no);
		input.setParaName(name);
		input.setType("CHAR");
		input.setReturnName("");
		input.setDataType("String");
		input.setCorresPara(parameter);
		return input;
	}

	private static SAPOutput output(String no, String name) {
		SAPOutput output = new SAPOutput();
		output.setNo(no);
		output.setColName(name);
		output.setType("CHAR");
		output.setDataType("String");
		return output;
	}

	private static String xml(XMLable object) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLPrintWriter writer = XMLPrintWriter.create(out);
		object.writeXML(writer);
		// The writer is flushed before the buffer is read, or its last output could be missing
		// from the text.
		writer.flush();
		return out.toString();
	}

	private static String withoutParameters(String xml) {
		return xml.replaceAll("<Parameters>.*</Parameters>", "");
	}

	/** The parameters by name, in no order (the function pane gathers them in a hash map). */
	private static Map<String, String> parameters(TableData data) {
		// A TreeMap orders entries by name, so two equal sets of parameters compare equal whatever
		// order they came in.
		Map<String, String> map = new TreeMap<String, String>();
		for (ParameterProvider p : ((SAPTableData) data).getParameters(Calculator.createCalculator())) {
			map.put(p.getName(), String.valueOf(p.getValue()));
		}
		return map;
	}

	// on the event thread, so that the list's cell sizes are not laid out there at the same time
	private static void release(JList list, int index) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Giving the list a size lets getCellBounds return bounds without a layout. The
			// release lands 2 pixels inside the cell.
			list.setSize(200, 400);
			Rectangle cell = list.getCellBounds(index, index);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, 0, cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
		});
	}

	/**
	 * Searches depth first in component order, so get(0) is the first match in that order,
	 * including nested containers.
	 */
	private static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}
}
