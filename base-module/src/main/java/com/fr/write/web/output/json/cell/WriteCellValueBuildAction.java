/*
 * Extends page cell JSON output for fill-in mode: after the parent builds the cell, it adds the
 * cell's date or decimal pattern as "format", converts infinite numbers through checkInfinity,
 * writes "realValue", and replaces the formula text for result formulas.
 */
package com.fr.write.web.output.json.cell;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.web.output.json.cell.PageCellValueBuildAction;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WriteCellValueBuildAction extends PageCellValueBuildAction {
	@Override
	public void buildDataTo(NodeVisitor visitor, JSONObject jsonObject) throws JSONException{
		super.buildDataTo(visitor, jsonObject);
		Format format = cell.getStyle().getFormat();
		//针对于填报 Date类型Format通用处理
		//format为null时使用默认的日期时间格式
		if(format == null && this.realValue instanceof Date){
			format = FRContext.getDefaultValues().getDateTimeFormat();
		}
		// Only SimpleDateFormat and DecimalFormat patterns are written; any other Format adds no
		// "format" key.
		if(format != null){
			if(format instanceof SimpleDateFormat){
					jsonObject.put("format", ((SimpleDateFormat)format).toPattern().trim());
			} else if (format instanceof DecimalFormat){
				jsonObject.put("format", ((DecimalFormat)format).toPattern().trim());
				
			}
		}
		try{
			// Parsing the text detects infinity, so "Infinity" becomes positive infinity and is
			// converted; non-numeric or null values throw, are only logged, and realValue stays
			// unchanged.
			double value = Double.parseDouble(this.realValue.toString());
			if(Double.isInfinite(value)){
				this.realValue = StableUtils.checkInfinity(this.realValue);
			}
		} catch (Exception e){
			FRLogger.getLogger().error(e.getMessage());
		}
		if(this.realValue!=null){
			jsonObject.put("realValue",realValue);
		}
		  
	}
	  
	@Override
	protected void dealWithCellFormula(JSONObject cellJSO, Formula cellFormula)  throws JSONException{
		super.dealWithCellFormula(cellJSO, cellFormula);
		if(cellFormula instanceof ResultFormula){
			// substring(1) drops the transfer content's first character, overwriting any "formula"
			// key the parent put.
			cellJSO.put("formula", ((ResultFormula)cellFormula).getTransferContent().substring(1));
		}
	}
}
