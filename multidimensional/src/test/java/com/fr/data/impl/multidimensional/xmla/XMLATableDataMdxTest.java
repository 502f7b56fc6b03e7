package com.fr.data.impl.multidimensional.xmla;

import com.fr.base.Parameter;
import com.fr.data.condition.XMLAJoinField;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.script.Calculator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.olap4j.mdx.parser.impl.DefaultMdxParserImpl;

import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The MDX that the XMLA data sets build from their measures, rows and filters: checked as exact
 * text and parsed by olap4j's MDX parser.
 */
class XMLATableDataMdxTest {

	private static final String M = "[Measures].[Sales]";
	private static final String C = "[Customer].[City].[City]";
	private static final String P = "[Product].[Category].[Category]";
	private static final String Y = "[Date].[Calendar].[Year]";

	static XMLATreeNodeField leaf(String key, int op, Object value) {
		XMLATreeNodeField field = new XMLATreeNodeField();
		field.setFirstEditValue(key);
		field.setFirstCompare(op);
		// Single-value conditions; the second edit value stays null.
		field.setEditValues(value, null);
		return field;
	}

	static XMLAListField list(XMLATreeNodeField... fields) {
		XMLAListField list = new XMLAListField();
		for (XMLATreeNodeField field : fields) {
			// Every condition is joined with AND.
			list.addJoinField(new XMLAJoinField(XMLAJoinField.AND, field));
		}
		return list;
	}

	static <T extends XMLATableData> T data(T td, String rows, XMLATreeNodeField filter) {
		td.setConnectionName("olap");
		td.setCube("Sales");
		td.setSelectMeasure(M);
		td.setSelectDimension(rows);
		td.setFilterStatement(filter);
		return td;
	}

	static String ssas(String rows, XMLATreeNodeField filter) {
		SSASQueryXMLATableData td = data(new SSASQueryXMLATableData(), rows, filter);
		// createDataModel is what builds the MDX, so getMdx is read only after it.
		assertInstanceOf(SSASQueryXMLADataModel.class, td.createDataModel(Calculator.createCalculator()));
		return parsed(td.getMdx());
	}

	static String hana(String rows, XMLATreeNodeField filter) {
		SAPHANAQueryXMLATableData td = data(new SAPHANAQueryXMLATableData(), rows, filter);
		assertInstanceOf(SAPHANAQueryXMLADataModel.class, td.createDataModel(Calculator.createCalculator()));
		return parsed(td.getMdx());
	}

	static String parsed(String mdx) {
		// parseSelect throws on malformed MDX, so each expected string is checked as valid syntax
		// as well as exact text. The text is returned unchanged so it can be compared.
		new DefaultMdxParserImpl().parseSelect(mdx);
		return mdx;
	}

	@Test
	void oneMeasureByOneDimension() {
		// SSAS is given the hierarchy and adds its level name. SSAS brackets the cube name; SAP
		// HANA leaves it bare.
		assertEquals("select {[Measures].[Sales]} on columns, {[Customer].[City].[City]} on rows from [Sales]",
				ssas("[Customer].[City]", null));
		assertEquals("select {[Measures].[Sales]} on columns, {[Customer].[City].[City]} on rows from Sales",
				hana(C, null));
	}

	@Test
	void measuresAndDimensionsOfSeveralHierarchies() {
		SSASQueryXMLATableData td = data(new SSASQueryXMLATableData(), C + "," + Y, null);
		td.setSelectMeasure("[Measures].[Sales], [Measures].[Cost]");
		td.createDataModel(Calculator.createCalculator());
		// The space after the comma in the measure list is dropped. Rows from two hierarchies are
		// wrapped in Non Empty.
		assertEquals("select {[Measures].[Sales],[Measures].[Cost]} on columns, "
				+ "Non Empty({[Customer].[City].[City]},{[Date].[Calendar].[Year]}) on rows from [Sales]", parsed(td.getMdx()));
		assertEquals("select {[Measures].[Sales]} on columns, Non Empty({[Customer].[City].[City]},"
				+ "{[Date].[Calendar].[Year],[Date].[Calendar].[Month]}) on rows from Sales",
				hana(C + "," + Y + ",[Date].[Calendar].[Month]", null));
	}

	@Test
	void levelsOfOneHierarchyMakeOneSet() {
		String rows = Y + ",[Date].[Calendar].[Month]";
		// For levels of one hierarchy, SSAS puts them in reverse order inside Non Empty. HANA
		// keeps the given order in a plain set.
		assertEquals("select {[Measures].[Sales]} on columns, Non Empty({[Date].[Calendar].[Month],[Date].[Calendar].[Year]})"
				+ " on rows from [Sales]", ssas(rows, null));
		assertEquals("select {[Measures].[Sales]} on columns, {[Date].[Calendar].[Year],[Date].[Calendar].[Month]}"
				+ " on rows from Sales", hana(rows, null));
	}

	static Stream<Arguments> slicers() {
		String instr = "Instr([Product].[Category].CurrentMember.name;\"ik\")";
		return Stream.of(
				Arguments.of(0, "Bikes", P + ".[Bikes]"),
				Arguments.of(1, "Bikes", P + "-" + P + ".[Bikes]"),
				Arguments.of(2, "Bikes", "{" + P + ".[Bikes].NextMember : " + P + ".[Bikes].LastSibling} "),
				Arguments.of(3, "Bikes", "{" + P + ".[Bikes] : " + P + ".[Bikes].LastSibling} "),
				Arguments.of(4, "Bikes", "{" + P + ".[Bikes].FirstSibling : " + P + ".[Bikes].PrevMember}  "),
				Arguments.of(5, "Bikes", "{" + P + ".[Bikes].FirstSibling : " + P + ".[Bikes]}  "),
				Arguments.of(10, "ik", "{Filter(" + P + ";" + instr + ">=1)} "),
				Arguments.of(11, "ik", "{Filter(" + P + ";" + instr + "=0)} "),
				Arguments.of(6, "ik", "{Filter(" + P + ";" + instr + "=1)} "),
				Arguments.of(12, "(Bikes, Cars)", "{" + P + ".[Bikes];" + P + ".[Cars]} "),
				Arguments.of(13, "Bikes,Cars", "{" + P + "-{" + P + ".[Bikes]," + P + ".[Cars]}} "));
	}

	@ParameterizedTest
	@MethodSource("slicers")
	void eachFilterKindAsSlicer(int op, String value, String term) {
		String tail = " on columns, {" + C + "} on rows from ";
		String where = " where (" + term.replace(';', ',') + ")";
		assertEquals(" select {" + M + "}" + tail + "[Sales]" + where, ssas("[Customer].[City]", leaf("[Product].[Category]", op, value)));
		assertEquals(" select {" + M + "}" + tail + "Sales" + where, hana(C, leaf(P, op, value)));
	}

	static Stream<Arguments> rowSets() {
		String instr = "Instr([Customer].[City].CurrentMember.name,\"ar\")";
		return Stream.of(
				Arguments.of(0, "Paris", C + ".[Paris] "),
				Arguments.of(1, "Paris", C + "-" + C + ".[Paris] "),
				Arguments.of(2, "Paris", C + ".[Paris].NextMember : " + C + ".[Paris].LastSibling "),
				Arguments.of(4, "Paris", C + ".[Paris].FirstSibling : " + C + ".[Paris].PrevMember  "),
				Arguments.of(10, "ar", "'Filter(" + C + "," + instr + ">=1)' "),
				Arguments.of(6, "ar", "'Filter(" + C + "," + instr + "=1)' "),
				Arguments.of(12, "(Paris,Lyon)", "{" + C + ".[Paris]," + C + ".[Lyon]} "),
				Arguments.of(13, "(Paris,Lyon)", "{" + C + "-{" + C + ".[Paris]," + C + ".[Lyon]}} "));
	}

	@ParameterizedTest
	@MethodSource("rowSets")
	void eachFilterKindOnARowLevel(int op, String value, String set) {
		// A condition on a level that is among the rows becomes a named set replacing the rows,
		// not a where clause.
		String mdx = "with set set0 as " + set + " select {" + M + "} on columns, set0 on rows from ";
		assertEquals(mdx + "[Sales]", ssas("[Customer].[City]", leaf("[Customer].[City]", op, value)));
		assertEquals(mdx + "Sales", hana(C, leaf(C, op, value)));
	}

	@Test
	void filteredRowLevelAmongSeveralRows() {
		XMLATreeNodeField paris = leaf(C, 0, "Paris");
		assertEquals("with set set0 as " + C + ".[Paris]  select {" + M + "} on columns, Non Empty({set0},{" + Y
				+ "}) on rows from [Sales]", ssas(C + "," + Y, paris));
		// the other rows stay whole levels: ".members", not ",members"
		assertEquals("with set set0 as " + C + ".[Paris]  select {" + M + "} on columns, Non Empty({set0},{" + Y
				+ ".members}) on rows from Sales", hana(C + "," + Y, paris));
	}

	@Test
	void rowSetsAndSlicersTogether() {
		XMLATreeNodeField filter = list(leaf(Y, 0, "2012"), leaf(P, 0, "Bikes"), leaf("[Geo].[Country].[Country]", 0, "France"),
				leaf(C, 6, "Pa"));
		// Row sets are numbered in row order, so set0 holds the year and set1 the city. A
		// condition on a hierarchy not among the rows goes to the where clause, even one the cube
		// lacks.
		assertEquals("with set set0 as " + Y + ".[2012]  set set1 as 'Filter(" + C
				+ ",Instr([Customer].[City].CurrentMember.name,\"Pa\")=1)'  select {" + M + "} on columns, "
				+ "Non Empty({set0},{set1}) on rows from [Sales] where (" + P + ".[Bikes],[Geo].[Country].[Country].[France])",
				ssas(Y + "," + C, filter));
	}

	@Test
	void conditionsOnOneHierarchyShareTheirTerm() {
		XMLATreeNodeField filter = list(leaf(P, 0, "Bikes"), leaf(P, 2, "Cars"));
		// Two conditions on one hierarchy become a single term in the slicer, not two tuple
		// members.
		assertEquals(" select {" + M + "} on columns, {" + C + "} on rows from [Sales] where ({" + P + ".[Bikes],{" + P
				+ ".[Cars].NextMember : " + P + ".[Cars].LastSibling} })", ssas(C, filter));
	}

	static Stream<Arguments> firstTerms() {
		return Stream.of(
				Arguments.of(leaf(P, 10, "ik"), "Filter(" + P + ",Instr([Product].[Category].CurrentMember.name,\"ik\")>=1)"),
				Arguments.of(leaf(P, 13, "Bikes,Cars"), P + "-{" + P + ".[Bikes]," + P + ".[Cars]}"));
	}

	@ParameterizedTest
	@MethodSource("firstTerms")
	void aLaterConditionJoinsTheTermOfItsHierarchyBehindOthers(XMLATreeNodeField first, String term) {
		XMLATreeNodeField filter = list(leaf(Y, 0, "2012"), first, leaf(P, 0, "Scooters"));
		String mdx = " select {" + M + "} on columns, {" + C + "} on rows from ";
		// The year keeps its first place. The later Scooters condition is appended to its
		// hierarchy's earlier term, inside one set.
		String where = " where (" + Y + ".[2012],{" + term + "," + P + ".[Scooters]})";
		assertEquals(mdx + "[Sales]" + where, ssas(C, filter));
		assertEquals(mdx + "Sales" + where, hana(C, filter));
	}

	@Test
	void twoConditionsOnOneRowLevelKeepTheMembersOfBoth() {
		XMLATreeNodeField filter = list(leaf(C, 3, "Lyon"), leaf(C, 10, "ar"));
		String a = C + ".[Lyon] : " + C + ".[Lyon].LastSibling";
		String b = "Filter(" + C + ",Instr([Customer].[City].CurrentMember.name,\"ar\")>=1)";
		// The two row-level conditions are intersected as A-(A-B), a set difference taken twice.
		assertEquals("with set set0 as {" + a + "}-({" + a + "}-{" + b + "})  select {" + M + "} on columns, set0 on rows from [Sales]",
				ssas(C, filter));
	}

	@Test
	void conditionsWithoutValueOrOnMeasuresAreLeftOut() {
		// A condition on a measure, an empty value, a null value and EMPTY are all dropped. With
		// nothing left there is no where clause.
		XMLATreeNodeField filter = list(leaf(M, 2, "100"), leaf(P, 0, ""), leaf(P, 0, null), XMLATreeNodeField.EMPTY);
		String none = " select {" + M + "} on columns, {" + C + "} on rows from [Sales]";
		assertEquals(none, ssas(C, filter));
		assertEquals(none, ssas(C, XMLATreeNodeField.EMPTY));
	}

	@Test
	void valuesComeFromTheParametersAndNamesAreEscaped() {
		XMLATreeNodeField filter = list(leaf(P, 0, new Parameter("cat", null)), leaf(C, 0, "${city}"),
				leaf("[Geo].[Country].[Country]", 10, "a\"b]"));
		SSASQueryXMLATableData td = data(new SSASQueryXMLATableData(), C, filter);
		td.setParams(new Parameter[]{new Parameter("cat", "Bi]kes"), new Parameter("city", "Paris")});
		td.createDataModel(Calculator.createCalculator());
		// A Parameter value and a ${city} reference both resolve from the data set's parameters.
		// Inside brackets ']' is doubled, so Bi]kes becomes [Bi]]kes]. Inside a string '"' is
		// doubled, so a"b] becomes "a""b]".
		assertEquals("with set set0 as " + C + ".[Paris]  select {" + M + "} on columns, set0 on rows from [Sales] where ("
				+ P + ".[Bi]]kes],{Filter([Geo].[Country].[Country],Instr([Geo].[Country].CurrentMember.name,\"a\"\"b]\")>=1)} )",
				parsed(td.getMdx()));
	}

	@Test
	void aSecondRunBuildsTheSameQuery() {
		XMLATreeNodeField filter = list(leaf(P, 0, "Bikes"), leaf(P, 0, "Cars"));
		SSASQueryXMLATableData ssas = data(new SSASQueryXMLATableData(), C, filter);
		SAPHANAQueryXMLATableData hana = data(new SAPHANAQueryXMLATableData(), C, filter);
		ssas.createDataModel(Calculator.createCalculator());
		hana.createDataModel(Calculator.createCalculator());
		String first = ssas.getMdx();
		String firstHana = hana.getMdx();
		// A second build must replace the query, not extend it; the where clause still ends with
		// the two members once.
		ssas.createDataModel(Calculator.createCalculator());
		hana.createDataModel(Calculator.createCalculator());
		assertEquals(first, ssas.getMdx());
		assertEquals(firstHana, hana.getMdx());
		assertTrue(first.endsWith(" where ({" + P + ".[Bikes]," + P + ".[Cars]})"), first);
	}

	@Test
	void userDefinedMdxGetsItsParameters() throws Exception {
		String mdx = "select {[Measures].[Sales]} on columns,\n{[Customer].[City].[${city}]} on rows from [Sales]";
		for (XMLATableData td : new XMLATableData[]{new SSASQueryXMLATableData(), new SAPHANAQueryXMLATableData()}) {
			td.setUserDefinedMdx(mdx);
			td.setParams(new Parameter[]{new Parameter("city", "Lyon")});
			XMLADataModel model = (XMLADataModel) td.createDataModel(Calculator.createCalculator());
			assertTrue(model.isCustomMdx());
			// The parameter default replaces ${city}. A value set in the request calculator takes
			// its place on the next build, giving Nice over Lyon.
			assertEquals(mdx.replace("${city}", "Lyon"), model.getMdxStatement());
			Calculator request = Calculator.createCalculator();
			request.set("city", "Nice");
			model = (XMLADataModel) td.createDataModel(request);
			assertEquals(mdx.replace("${city}", "Nice"), parsed(model.getMdxStatement()));
		}
	}

	@Test
	void noQueryWithoutMeasuresOrRows() {
		// No rows, or no measures, means no model at all, not an empty one.
		assertNull(data(new SSASQueryXMLATableData(), "", null).createDataModel(Calculator.createCalculator()));
		SAPHANAQueryXMLATableData hana = data(new SAPHANAQueryXMLATableData(), C, null);
		hana.setSelectMeasure(null);
		assertNull(hana.createDataModel(Calculator.createCalculator()));
	}

	@Test
	void essbaseListsItsMembersAsOneSet() {
		EssBaseQueryXMLATableData td = data(new EssBaseQueryXMLATableData(), "[Year].[Qtr1].[Jan], [Year].[Qtr2].[Apr]", null);
		td.setCube("Sample.Basic");
		assertInstanceOf(EssBaseQueryXMLADataModel.class, td.createDataModel(Calculator.createCalculator()));
		// "Sample.Basic" becomes [Sample].[Basic]. The members are listed as one set, without Non
		// Empty, and the space after the comma is dropped.
		assertEquals("select {[Measures].[Sales]} on columns, {[Year].[Qtr1].[Jan],[Year].[Qtr2].[Apr]} on rows from [Sample].[Basic]",
				parsed(td.getMdx()));
		td.setSelectDimension("[Year].[Qtr1]");
		td.setFilterStatement(list(leaf("[Year].[Qtr1]", 13, "Feb"), leaf("[Market]", 0, "East")));
		td.createDataModel(Calculator.createCalculator());
		// Unlike SSAS, only one space follows the Essbase set. The condition on [Market], not
		// among the rows, becomes the slicer.
		assertEquals("with set set0 as {[Year].[Qtr1]-{[Year].[Qtr1].[Feb]}} select {[Measures].[Sales]} on columns, {set0} on rows"
				+ " from [Sample].[Basic] where ([Market].[East])", parsed(td.getMdx()));
	}
}
