// Stand-in for the platform's page output of one cell's JSON: the page output gives the action its cell, then calls
// buildDataTo; a formula goes to dealWithCellFormula, any other value becomes realValue.
package com.fr.web.output.json.cell;

import com.fr.base.Formula;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.TemplateCellElement;
import com.fr.stable.core.NodeVisitor;

public class PageCellValueBuildAction {
	protected TemplateCellElement cell;
	protected Object realValue;

	public void setCell(TemplateCellElement cell) {
		this.cell = cell;
	}

	public void buildDataTo(NodeVisitor visitor, JSONObject jsonObject) throws JSONException {
		Object value = cell.getValue();
		if (value instanceof Formula) {
			dealWithCellFormula(jsonObject, (Formula) value);
		} else {
			realValue = value;
		}
	}

	protected void dealWithCellFormula(JSONObject cellJSO, Formula cellFormula) throws JSONException {
		cellJSO.put("formula", cellFormula.getContent());
	}
}
