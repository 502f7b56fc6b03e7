/*
 * Saves two connections and four data sets of different kinds into the env's datasource.xml
 * through the DatasourceManager, then reads the file back with a new manager and checks every
 * saved property. A second test checks how a nested filter prints and that cloning a data set
 * gives it its own copy of the filter. The env is picked through a system property set before
 * writing and cleared after each test.
 */
package com.fr.data.impl.multidimensional;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.condition.XMLAJoinField;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeDatabaseConnection;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeTableData;
import com.fr.data.impl.multidimensional.xmla.EssBaseQueryXMLATableData;
import com.fr.data.impl.multidimensional.xmla.SAPHANAQueryXMLATableData;
import com.fr.data.impl.multidimensional.xmla.SSASQueryXMLATableData;
import com.fr.data.impl.multidimensional.xmla.XMLADatabaseConnection;
import com.fr.data.impl.multidimensional.xmla.XMLATableData;
import com.fr.file.DatasourceManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Multidimensional connections and data sets saved in the env's datasource.xml and read back.
 */
class MultidimensionalXmlTest {

	/**
	 * JUnit gives each test a fresh temporary directory, used here as the env root.
	 */
	@TempDir
	Path env;

	@AfterEach
	void resetEnv() {
		// System properties are global to the JVM, so clearing this keeps one test's env from
		// reaching the next test.
		System.clearProperty(FRContext.ENV_PROPERTY);
	}

	/**
	 * One condition: a key (a level or field), an operator code and its values; the second test
	 * shows 0 printing as "=", 10 as "contains" and 12 as "in".
	 */
	static XMLATreeNodeField leaf(String key, int op, Object... values) {
		XMLATreeNodeField field = new XMLATreeNodeField();
		field.setFirstEditValue(key);
		field.setFirstCompare(op);
		field.setEditValues(values);
		field.setValueEditName("Dimension");
		return field;
	}

	/**
	 * Every data set gets the same connection, cube, two measures and two row levels, so only the
	 * mode, filter and parameters differ; the argument comes back with its own type, so callers
	 * keep the subclass.
	 */
	static <T extends MultiDimensionTableData> T data(T td, String mode, XMLATreeNodeField filter, Parameter... parameters) {
		td.setConnectionName("cube");
		td.setCube("Sales");
		td.setSelectMeasure("[Measures].[Sales],[Measures].[Cost]");
		td.setSelectDimension("[Customer].[City].[City],[Date].[Calendar].[Year]");
		td.setQueryMode(mode);
		td.setFilterStatement(filter);
		td.setParams(parameters);
		return td;
	}

	@Test
	void connectionsAndDataSetsReadBackUnchanged() throws Exception {
		// Set before the manager writes, because the file read below sits under this env at
		// resources/datasource.xml.
		System.setProperty(FRContext.ENV_PROPERTY, env.toString());
		// The password holds an ampersand and a double quote, so it round-trips only if the text
		// is escaped in the XML.
		XMLADatabaseConnection xmla = new XMLADatabaseConnection("jdbc:xmla:Server=http://localhost:8000/xmla", "olap", "p&w\"d",
				"Sales DB", "SAP HANA");
		FineBiCubeDatabaseConnection bi = new FineBiCubeDatabaseConnection("localhost", "37799", "WebReport", "ReportServer",
				"bi", "secret-pw");

		// The filter nests a list inside a list and mixes AND with OR. Its values are a date, a
		// parameter, a text list and a formula followed by a second value, so the read-back covers
		// each kind of value and the nesting.
		XMLAListField inner = new XMLAListField();
		inner.addJoinField(new XMLAJoinField(XMLAJoinField.AND, leaf("[Date].[Calendar].[Year]", 2, new Date(1356998400000L))));
		inner.addJoinField(new XMLAJoinField(XMLAJoinField.OR, leaf("[Product].[Category]", 12, "(Bikes, Cars)")));
		XMLAListField filter = new XMLAListField();
		filter.addJoinField(new XMLAJoinField(XMLAJoinField.AND, leaf("[Customer].[City].[City]", 0, new Parameter("city", null))));
		filter.addJoinField(new XMLAJoinField(XMLAJoinField.AND, inner));
		filter.addJoinField(new XMLAJoinField(XMLAJoinField.AND, leaf("[Geo].[Country]", 10, new Formula("=\"Fr\""), 3)));

		// A condition with two values and two compares set by setCompares, stored on the BI set.
		XMLATreeNodeField range = leaf("sales.amount", 12, 1.0, 9.5);
		range.setCompares(5, 4);

		// The MDX holds a line break and a ${city} placeholder, and one parameter's value is a
		// formula; the assertions below require both to come back unchanged.
		SAPHANAQueryXMLATableData custom = data(new SAPHANAQueryXMLATableData(), "User-defined MDX", null,
				new Parameter("city", "Lyon"), new Parameter("year", new Formula("=2012")));
		custom.setUserDefinedMdx("select {[Measures].[Sales]} on columns,\n  {[Customer].[City].[${city}]} on rows from SALES");
		// One set of each kind, saved below as set0 to set3.
		MultiDimensionTableData[] sets = {
				data(new SSASQueryXMLATableData(), "Simple", filter, new Parameter("city", "Paris")),
				custom,
				data(new EssBaseQueryXMLATableData(), "Simple", leaf("[Year].[Qtr1]", 13, "Jan,Feb")),
				data(new FineBiCubeTableData(), "Simple", range)};

		DatasourceManager manager = DatasourceManager.getInstance();
		manager.putConnection("olap", xmla);
		manager.putConnection("bi", bi);
		for (int i = 0; i < sets.length; i++) {
			manager.putTableData("set" + i, sets[i]);
		}
		manager.writeResource();

		String file = new String(Files.readAllBytes(env.resolve("resources/datasource.xml")), StandardCharsets.UTF_8);
		// Only the absence of the plain text is checked, not how it is encoded.
		assertFalse(file.contains("secret-pw"), "the BI password is written encoded");

		// A new manager, not getInstance, so everything asserted comes from the file and not from
		// memory.
		DatasourceManager read = new DatasourceManager();
		assertTrue(read.readXMLFile());
		XMLADatabaseConnection xmlaRead = (XMLADatabaseConnection) read.getConnection("olap");
		assertEquals(xmla, xmlaRead);
		assertEquals("Sales DB", xmlaRead.getCatalog());
		assertEquals("SAP HANA", xmlaRead.getXmlaDatabaseName());
		FineBiCubeDatabaseConnection biRead = (FineBiCubeDatabaseConnection) read.getConnection("bi");
		assertEquals(bi, biRead);
		// The password read back equals the plain text again, so reading decodes what writing
		// encoded.
		assertEquals("secret-pw", biRead.getPassword());

		for (int i = 0; i < sets.length; i++) {
			MultiDimensionTableData expected = sets[i];
			MultiDimensionTableData actual = (MultiDimensionTableData) read.getTableData("set" + i);
			// The exact class must match, so the saved data must select the right subclass on
			// read.
			assertSame(expected.getClass(), actual.getClass());
			assertEquals(expected.getConnectionName(), actual.getConnectionName());
			assertEquals(expected.getCube(), actual.getCube());
			assertEquals(expected.getSelectMeasure(), actual.getSelectMeasure());
			assertEquals(expected.getSelectDimension(), actual.getSelectDimension());
			assertEquals(expected.getQueryMode(), actual.getQueryMode());
			assertEquals(expected.getFilterStatement(), actual.getFilterStatement());
			// The printed forms are compared as well, which covers the operators and values as the
			// filter shows them.
			assertEquals(String.valueOf(expected.getFilterStatement()), String.valueOf(actual.getFilterStatement()));
			assertArrayEquals(expected.getParameters(null), actual.getParameters(null));
			// Only XMLA sets carry user-defined MDX; the BI set skips this check.
			if (expected instanceof XMLATableData) {
				assertEquals(((XMLATableData) expected).getUserDefinedMdx(), ((XMLATableData) actual).getUserDefinedMdx());
			}
		}
	}

	@Test
	void aFilterIsShownWithItsParametersAndClonedDeeply() throws Exception {
		XMLAListField filter = new XMLAListField();
		filter.addJoinField(new XMLAJoinField(XMLAJoinField.AND, leaf("[Customer].[City].[City]", 0, new Parameter("city", null))));
		XMLAListField inner = new XMLAListField();
		inner.addJoinField(new XMLAJoinField(XMLAJoinField.AND, leaf("[Product].[Category]", 10, "ik")));
		inner.addJoinField(new XMLAJoinField(XMLAJoinField.OR, leaf("[Product].[Category]", 12, "${cats}")));
		filter.addJoinField(new XMLAJoinField(XMLAJoinField.AND, inner));
		// An inner list prints inside parentheses, and a parameter value prints as ${name}.
		assertEquals("[Customer].[City].[City] = ${city} AND ([Product].[Category] contains ik OR [Product].[Category] in ${cats})",
				filter.toString());

		SSASQueryXMLATableData td = data(new SSASQueryXMLATableData(), "Simple", filter);
		SSASQueryXMLATableData copy = (SSASQueryXMLATableData) td.clone();
		assertEquals(td.getFilterStatement(), copy.getFilterStatement());
		// Equal but a separate object, so clone copied the filter tree.
		assertNotSame(td.getFilterStatement(), copy.getFilterStatement());
		((XMLAListField) copy.getFilterStatement()).getJoinField(0).getField().setFirstCompare(1);
		// Changing the copy's first compare to 1 leaves the original at 0, so the clone also
		// copied the leaves.
		assertEquals(Integer.valueOf(0), filter.getJoinField(0).getField().getFirstCompare());
	}
}
