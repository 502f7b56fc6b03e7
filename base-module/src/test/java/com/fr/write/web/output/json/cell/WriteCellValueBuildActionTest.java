/*
 * Checks the JSON built for a write cell. The value goes to realValue and the style's format to a
 * format pattern. A date without a format gets a date-time pattern, infinity is sent as a string,
 * a null value is left out, and a result formula is sent as formula text instead.
 */
package com.fr.write.web.output.json.cell;

import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.json.JSONObject;
import com.fr.report.cell.DefaultTemplateCellElement;
import org.junit.jupiter.api.Test;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

class WriteCellValueBuildActionTest {

	/** Builds the cell's JSON as the platform's page output does: the action gets the cell, then buildDataTo. */
	private static JSONObject build(Object value, Format format) throws Exception {
		// The cell sits at 0,0. Only its value and its style's format vary between cases.
		DefaultTemplateCellElement cell = new DefaultTemplateCellElement(0, 0, value);
		cell.setStyle(new Style(format));
		WriteCellValueBuildAction action = new WriteCellValueBuildAction();
		action.setCell(cell);
		JSONObject jo = new JSONObject();
		action.buildDataTo(null, jo);
		return jo;
	}

	@Test
	void dateWithoutFormatGetsTheDefaultDateTimePattern() throws Exception {
		Date date = new Date();
		JSONObject jo = build(date, null);
		assertEquals("yyyy-MM-dd HH:mm:ss", jo.getString("format"));
		// The same Date instance is stored, not a string or a copy.
		assertSame(date, jo.get("realValue"));
	}

	@Test
	void decimalFormatGivesItsPattern() throws Exception {
		JSONObject jo = build(12.5, new DecimalFormat("#,##0.00"));
		assertEquals("#,##0.00", jo.getString("format"));
		assertEquals(12.5, jo.getDouble("realValue"));
	}

	@Test
	void infiniteValueIsReplacedAndNullValueLeftOut() throws Exception {
		// JSON has no number for infinity, so Double.POSITIVE_INFINITY comes back as the string
		// "Infinity".
		assertEquals("Infinity", build(Double.POSITIVE_INFINITY, null).get("realValue"));
		assertFalse(build(null, null).has("realValue"));
	}

	@Test
	void resultFormulaLosesItsFirstCharacter() throws Exception {
		JSONObject jo = build(new ResultFormula("=SUM(A1:A3)"), null);
		// The leading "=" is dropped, so "=SUM(A1:A3)" becomes "SUM(A1:A3)", and no realValue is
		// written beside it.
		assertEquals("SUM(A1:A3)", jo.getString("formula"));
		assertFalse(jo.has("realValue"));
	}
}
