package com.fr.design.plugin.mdnl;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.condition.XMLAJoinField;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.multidimensional.MultiDimensionTableData;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeDatabaseConnection;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeTableData;
import com.fr.data.impl.multidimensional.xmla.SAPHANAQueryXMLATableData;
import com.fr.data.impl.multidimensional.xmla.SSASQueryXMLATableData;
import com.fr.data.impl.multidimensional.xmla.XMLADatabaseConnection;
import com.fr.design.gui.icombobox.FRTreeComboBox;
import com.fr.file.DatasourceManager;
import com.fr.general.Inter;
import com.fr.stub.bi.BiServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The multidimensional designer panes, built headless as the designer start builds them, against the in-process OLAP
 * server and the BI server stand-in: each pane filled from an object and read back equal, and the trees listing the
 * cube's measures and dimensions.
 */
class MultidimensionalDesignerPanesTest {
	private static final String DIMENSION = Inter.getLocText("FR-Designer_Dimension");
	private static final String MEASURE = Inter.getLocText("FR-Designer_Measure");
	private static BiServer server;

	@TempDir
	Path env;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which bi() reads back. One server is shared
		// by all tests.
		server = new BiServer(0, "demo", "demo").start();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@BeforeEach
	void connections() {
		System.setProperty(FRContext.ENV_PROPERTY, env.toString());
		DatasourceManager.getInstance().putConnection("olap", olap());
		DatasourceManager.getInstance().putConnection("bi", bi("demo"));
	}

	@AfterEach
	void dropEnv() {
		System.clearProperty(FRContext.ENV_PROPERTY);
	}

	@Test
	void xmlaConnectionPaneReadsBackTestsAndListsTheCatalogs() throws Exception {
		XMLAConnectionPane pane = new XMLAConnectionPane();
		pane.populateBean(olap());
		assertEquals(olap(), pane.updateBean());
		assertEquals("Datasource-Connection_successfully!", pane.testConnection());

		FRTreeComboBox catalogs = all(pane, FRTreeComboBox.class).get(0);
		// Opening the popup loads the catalogs in the background, so the tree is polled, not read
		// at once.
		catalogs.firePopupMenuWillBecomeVisible();
		assertEquals("[Sample]", waitForChildren(catalogs.getTree().getModel(), "[Sample]"));
	}

	@Test
	void catalogAndCubePopupsFillTheirTreesOnTheEventThreadOnly() throws Exception {
		XMLAConnectionPane connectionPane = new XMLAConnectionPane();
		connectionPane.populateBean(olap());
		final FRTreeComboBox catalogs = all(connectionPane, FRTreeComboBox.class).get(0);
		XMLATableDataPane dataSetPane = new XMLATableDataPane();
		SSASQueryXMLATableData data = new SSASQueryXMLATableData();
		data.setConnectionName("olap");
		dataSetPane.populateBean(data);
		final FRTreeComboBox cubes = all(dataSetPane, FRXMLATreeComboBox.class).get(0);
		// The listener is attached before any popup opens, so every change to either tree model is
		// seen.
		List<Object> offEventThread = offEventThreadChanges(catalogs.getTree().getModel(), cubes.getTree().getModel());
		// each popup opened twice in quick succession, as the event thread opens it
		SwingUtilities.invokeAndWait(() -> {
			catalogs.firePopupMenuWillBecomeVisible();
			catalogs.firePopupMenuWillBecomeVisible();
			cubes.firePopupMenuWillBecomeVisible();
			cubes.firePopupMenuWillBecomeVisible();
		});
		// Opening twice must still list each catalog once.
		assertEquals("[Sample]", waitForChildren(catalogs.getTree().getModel(), "[Sample]"));
		assertEquals("[Sales, Basic]", waitForChildren(cubes.getTree().getModel(), "[Sales, Basic]"));
		// Any change made to a tree model outside the event thread would show up here.
		assertEquals("[]", offEventThread.toString());
	}

	@Test
	void biConnectionPaneReadsBackAndTests() {
		FineBIConnectionPane pane = new FineBIConnectionPane();
		pane.populateBean(bi("demo"));
		assertEquals(bi("demo"), pane.updateBean());
		assertEquals("Datasource-Connection_successfully!", pane.testConnection());
		// The same pane reports failure once the password is wrong.
		pane.populateBean(bi("wrong"));
		assertEquals("Datasource-Connection_failed!", pane.testConnection());
	}

	@Test
	void measureAndDimensionTreesListTheCubeAndReadBackTheChecked() {
		XMLAMeasurePane measures = new XMLAMeasurePane(olap(), "Sales");
		assertEquals("[Measures].[Sales],[Measures].[Cost]", allLeaves(measures));
		XMLADimensionPane dimensions = new XMLADimensionPane(olap(), "Sales");
		assertEquals("[Customer].[City],[Customer].[Country],[Date].[Calendar].[Year],[Date].[Calendar].[Quarter],"
				+ "[Product].[Category]", allLeaves(dimensions));
		dimensions.populate("[Customer].[Country],[Date].[Calendar].[Year]");
		assertEquals("[Customer].[Country],[Date].[Calendar].[Year]", dimensions.update());
		// a ragged outline, levels counted from the leaves: [Market].[West] has no parent in the level above
		XMLADatabaseConnection ragged = new XMLADatabaseConnection() {
			public String[][] getAllDimensions(String cube) {
				return new String[][]{{"[Market]"}, {"[Market].[East]"}, {"[Market].[West]", "[Market].[East].[NY]"},
						{"[Market].[West].[CA]", "[Market].[East].[NY].[Manhattan]"}};
			}
		};
		assertEquals("[Market].[East].[NY].[Manhattan]", allLeaves(new XMLADimensionPane(ragged, "Basic")));

		XMLAMeasurePane targets = new XMLAMeasurePane(bi("demo"), "Retail");
		// BI measures are table.field. Each table also gets a record-count entry named by its
		// localized key.
		assertEquals("orders.amount,orders.quantity,orders.FR-Designer_Record-Number,products.price,"
				+ "products.FR-Designer_Record-Number", allLeaves(targets));
		targets.populate("orders.amount,products.FR-Designer_Record-Number");
		assertEquals("orders.amount,products.FR-Designer_Record-Number", targets.update());
		// The third argument is the measure the groups are listed for.
		XMLADimensionPane groups = new XMLADimensionPane(bi("demo"), "Retail", "orders.amount");
		groups.populate("orders.region,orders.order_date.FR-Designer_Quarter");
		assertEquals("orders.region,orders.order_date.FR-Designer_Quarter", groups.update());
	}

	@Test
	void filterPanesReadBackTheirConditions() {
		XMLAListField both = new XMLAListField();
		both.addJoinField(new XMLAJoinField(XMLAJoinField.AND, leaf(DIMENSION, "[Customer].[Country]", 0, "France")));
		both.addJoinField(new XMLAJoinField(XMLAJoinField.AND, leaf(MEASURE, "[Measures].[Sales]", 2, 100.0)));
		XMLAFilterPane xmla = new XMLAFilterPane(olap(), "Sales", "[Customer].[Country],[Date].[Calendar].[Year]");
		xmla.populate(both);
		xmla.conditionsTree.setSelectionRow(1);
		assertEquals(both, xmla.update());
		XMLAListField either = new XMLAListField();
		either.addJoinField(new XMLAJoinField(XMLAJoinField.AND, leaf(DIMENSION, "[Customer].[Country]", 0, "France")));
		either.addJoinField(new XMLAJoinField(XMLAJoinField.OR, leaf(DIMENSION, "[Customer].[Country]", 0, "Germany")));
		xmla.populate(either);
		xmla.conditionsTree.setSelectionRow(1);
		// The OR join shows in the condition's text form.
		assertEquals("[Customer].[Country] = France OR [Customer].[Country] = Germany", xmla.update().toString());

		XMLATreeNodeField range = leaf(MEASURE, "orders.amount", 12, 100.0, 300.0);
		// A two-value condition carries a compare for each bound.
		range.setCompares(4, 5);
		XMLAFilterPane bi = new XMLAFilterPane(bi("demo"), "Retail");
		bi.populate(range);
		assertEquals(range, bi.update());
		XMLATreeNodeField in = leaf(MEASURE, "orders.region", 12, "North");
		bi.populate(in);
		assertEquals(in, bi.update());
	}

	@Test
	void dataSetPaneReadsBackBiUserDefinedMdxAndSimpleDataSets() {
		XMLATableDataPane pane = new XMLATableDataPane();
		FineBiCubeTableData bi = new FineBiCubeTableData();
		bi.setConnectionName("bi");
		bi.setCube("Retail");
		bi.setSelectMeasure("orders.amount");
		bi.setSelectDimension("orders.region");
		bi.setFilterStatement(leaf(MEASURE, "orders.region", 12, "North"));
		pane.populateBean(bi);
		MultiDimensionTableData back = pane.updateBean();
		assertInstanceOf(FineBiCubeTableData.class, back);
		assertEquals(bi.getCube(), back.getCube());
		assertEquals(bi.getSelectMeasure(), back.getSelectMeasure());
		assertEquals(bi.getSelectDimension(), back.getSelectDimension());
		assertEquals(bi.getFilterStatement(), back.getFilterStatement());

		SSASQueryXMLATableData mdx = new SSASQueryXMLATableData();
		mdx.setConnectionName("olap");
		mdx.setQueryMode(Inter.getLocText("FR-Designer_User-defined-MDX"));
		mdx.setUserDefinedMdx("select {[Measures].[Sales]} on columns from [Sales] where ([Date].[Calendar].[Year].[${y}])");
		mdx.setParams(new Parameter[]{new Parameter("y", "2013")});
		pane.populateBean(mdx);
		back = pane.updateBean();
		assertEquals(mdx.getQueryMode(), back.getQueryMode());
		assertEquals(mdx.getUserDefinedMdx(), ((SSASQueryXMLATableData) back).getUserDefinedMdx());
		assertArrayEquals(mdx.getParameters(null), back.getParameters(null));

		// a simple data set comes back as the type of its connection
		DatasourceManager.getInstance().putConnection("hana", new XMLADatabaseConnection("jdbc:xmla:Server=http://localhost/xmla",
				"u", "p", "c", XMLADefPane.XMLAType.SAPHANA.getValue()));
		SSASQueryXMLATableData simple = new SSASQueryXMLATableData();
		simple.setConnectionName("hana");
		simple.setCube("Sales");
		simple.setSelectMeasure("[Measures].[Sales]");
		simple.setSelectDimension("[Customer].[City].[City]");
		simple.setFilterStatement(leaf(null, "[Customer].[City].[City]", 0, "${city}"));
		simple.setQueryMode(Inter.getLocText("FR-Designer_Simple_general"));
		simple.setParams(new Parameter[]{new Parameter("city", "Paris")});
		pane = new XMLATableDataPane();
		pane.populateBean(simple);
		back = pane.updateBean();
		assertInstanceOf(SAPHANAQueryXMLATableData.class, back);
		assertEquals("hana", back.getConnectionName());
		assertEquals("Sales", back.getCube());
		assertEquals(simple.getSelectMeasure(), back.getSelectMeasure());
		assertEquals(simple.getSelectDimension(), back.getSelectDimension());
		assertEquals(simple.getFilterStatement(), back.getFilterStatement());
		assertEquals(simple.getQueryMode(), back.getQueryMode());
		assertArrayEquals(simple.getParameters(null), back.getParameters(null));
	}

	private static XMLADatabaseConnection olap() {
		return new XMLADatabaseConnection("jdbc:xmla:Server=http://localhost/olap/msmdpump.dll", "u", "p", "Sample",
				XMLADefPane.XMLAType.SSAS.getValue());
	}

	private static FineBiCubeDatabaseConnection bi(String password) {
		return new FineBiCubeDatabaseConnection("localhost", String.valueOf(server.getPort()), "webroot", "decision", "demo", password);
	}

	private static XMLATreeNodeField leaf(String editor, String key, int op, Object... values) {
		XMLATreeNodeField field = new XMLATreeNodeField();
		field.setValueEditName(editor);
		field.setFirstEditValue(key);
		field.setFirstCompare(op);
		// One value is padded with a null second value, the shape a single-value condition has.
		// Two or more values are passed as they are. At least one value is required, since
		// values[0] is read.
		field.setEditValues(values.length > 1 ? values : new Object[]{values[0], null});
		return field;
	}

	/** Checks every leaf of the pane's tree and reads them back through the pane. */
	private static String allLeaves(XMLAMeasurePane pane) {
		List<TreePath> leaves = new ArrayList<TreePath>();
		// Preorder keeps the leaves in tree order, which is the order the expected strings list
		// them.
		Enumeration<TreeNode> nodes = ((DefaultMutableTreeNode) pane.tree.getModel().getRoot()).preorderEnumeration();
		while (nodes.hasMoreElements()) {
			TreeNode node = nodes.nextElement();
			if (node.isLeaf()) {
				leaves.add(new TreePath(((DefaultTreeModel) pane.tree.getModel()).getPathToRoot(node)));
			}
		}
		// update() reads back the selected paths.
		pane.tree.setSelectionPaths(leaves.toArray(new TreePath[0]));
		return pane.update();
	}

	private static String waitForChildren(TreeModel model, String expected) throws InterruptedException {
		String children = null;
		// Polls up to 100 times at 50 ms, about five seconds. It returns the last children seen,
		// so a timeout shows the actual list in the assertion.
		for (int i = 0; i < 100 && !expected.equals(children); i++) {
			Thread.sleep(50);
			List<Object> names = new ArrayList<Object>();
			for (int c = 0; c < model.getChildCount(model.getRoot()); c++) {
				names.add(model.getChild(model.getRoot(), c));
			}
			children = names.toString();
		}
		return children;
	}

	/** Records each change of the models made off the event thread. */
	private static List<Object> offEventThreadChanges(TreeModel... models) {
		final List<Object> changes = new CopyOnWriteArrayList<Object>();
		// Answers every TreeModelListener method. Calls on the event thread are ignored; any other
		// call records the method and thread. The list is copy-on-write because background threads
		// write to it while the test thread reads it.
		TreeModelListener listener = (TreeModelListener) Proxy.newProxyInstance(TreeModelListener.class.getClassLoader(),
				new Class[]{TreeModelListener.class}, (proxy, method, args) -> SwingUtilities.isEventDispatchThread() ? null
						: changes.add(method.getName() + " on " + Thread.currentThread().getName()));
		for (TreeModel model : models) {
			model.addTreeModelListener(listener);
		}
		return changes;
	}

	/**
	 * Depth-first in component order, so get(0) picks the first matching component as laid out.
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
