/*
 * Checks how the SAP data sets turn entered texts into the arrays they send to SAP. The shared
 * helper rightString splits text and fills in parameters, and rightWhereString spaces out equals
 * signs in place. Then each data set kind builds a model from its own texts. The model's fields
 * are read back by reflection through the field helper. A blank table or from text gives no model
 * at all.
 */
package com.fr.data.impl.sap;

import com.fr.base.Parameter;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;

import static org.junit.jupiter.api.Assertions.*;

/**
 * How the SAP data sets turn their texts and parameters into the clauses sent to SAP.
 */
class SAPQueryRulesTest {
	/**
	 * A general-query instance is used here only to reach the shared helpers rightString and
	 * rightWhereString.
	 */
	private final SAPTableData data = new GeneralQuerySAPTableData();

	@Test
	void rightStringSplitsOnCommasAndLinesAndFillsParameters() {
		Parameter[] ps = {new Parameter("p", "X")};
		assertArrayEquals(new String[]{"A", "X", "B"}, data.rightString("A, ${p}\nB", ps));
		// Tabs and spaces around a piece are trimmed, and the empty pieces left by ",," and by a
		// blank line are dropped. An inner tab becomes one space, so "C\tD" comes back as "C D".
		assertArrayEquals(new String[]{"A", "B", "C D"}, data.rightString("\tA ,, B\r\n\nC\tD ", ps));
		// Text that is only whitespace gives null, not an empty array.
		assertNull(data.rightString(" \n ", ps));
	}

	@Test
	void rightWhereStringSpacesEqualsOutsideQuotesOnly() {
		// The quote opened in "AND TXT='x" is still open in the next element, so the "y=z'" piece
		// is left unspaced. The "a=b" inside double quotes is kept as it is too.
		String[] where = {"MTART='FERT'", "AND NAME = \"a=b\"", "AND TXT='x", "y=z'", "AND N=1"};
		data.rightWhereString(where);
		assertArrayEquals(new String[]{"MTART = 'FERT'", "AND NAME = \"a=b\"", "AND TXT = 'x", "y=z'", "AND N = 1"}, where);
	}

	@Test
	void transparentTableDataSetFillsParametersIntoTableColumnsAndWhere() throws Exception {
		SimpleGeneralQuerySAPTableData simple = new SimpleGeneralQuerySAPTableData();
		simple.setConnectionName("sap");
		simple.setTableName(" ${table} ");
		simple.setSelectClaus("MATNR,\n${column}");
		simple.setWhereClaus("MATNR='${material}'\nAND MTART<>'HALB'");
		simple.setParameters(new Parameter[]{new Parameter("table", "MARA"), new Parameter("column", "MTART"),
				new Parameter("material", "M-01")});
		Calculator cal = Calculator.createCalculator();
		// The calculator's value M-02 wins over the parameter's default M-01, as the where check
		// below shows.
		cal.set("material", "M-02");

		DataModel model = simple.createDataModel(cal);
		assertEquals(2, model.getColumnCount());
		assertEquals("MTART", model.getColumnName(1));
		assertEquals("MARA", field(model, "tableName"));
		// Only a bare "=" is spaced; "<>" in the second line is left as entered.
		assertArrayEquals(new String[]{"MATNR = 'M-02'", "AND MTART<>'HALB'"}, (String[]) field(model, "whereClaus"));
		assertEquals("sap", field(model, "connectionName"));

		// A table name that trims to nothing makes createDataModel return null.
		simple.setTableName(" ");
		assertNull(simple.createDataModel(cal));
	}

	@Test
	void generalQueryReplacesWholeAliasesAndNamesColumnsByAsOrField() throws Exception {
		GeneralQuerySAPTableData general = new GeneralQuerySAPTableData();
		general.setSelectClausV6("M~MATNR,\nA~WERKS AS PLANT,\nMAKTX");
		general.setFromClausV6("MARA AS M INNER JOIN T001W AS A ON M~WERKS = A~WERKS");
		general.setWhereClausV6("M~MTART='${type}'");
		general.setParameters(new Parameter[]{new Parameter("type", "FERT")});

		DataModel model = general.createDataModel(Calculator.createCalculator());
		// Each alias in the select lines is replaced by its table from the from text, so M~
		// becomes MARA~ and A~ becomes T001W~. An unprefixed field such as MAKTX is left alone.
		assertArrayEquals(new String[]{"MARA~MATNR", "T001W~WERKS", "MAKTX"}, (String[]) field(model, "selectClausV6"));
		// A column is named by its AS name if it has one, otherwise by the field after the ~.
		assertArrayEquals(new String[]{"MATNR", "PLANT", "MAKTX"},
				new String[]{model.getColumnName(0), model.getColumnName(1), model.getColumnName(2)});
		// The where lines keep the alias M~ unreplaced; only the parameter is filled in and the
		// "=" spaced.
		assertArrayEquals(new String[]{"M~MTART = 'FERT'"}, (String[]) field(model, "whereClausV6"));

		general.setFromClausV6(" ");
		assertNull(general.createDataModel(Calculator.createCalculator()));
	}

	/**
	 * Reads a declared field of the model, which may be non-public, so setAccessible comes first.
	 */
	private static Object field(Object model, String name) throws Exception {
		Field field = model.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(model);
	}
}
