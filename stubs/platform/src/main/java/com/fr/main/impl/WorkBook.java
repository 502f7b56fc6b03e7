// Stand-in for the platform's workbook: template reports and named data sets. It holds and hands back the reports
// and data sets it is given; executing, changing reports, reading and writing templates belong to the platform's
// engine and are not rebuilt here.
package com.fr.main.impl;

import com.fr.base.TableData;
import com.fr.main.AbstractImportJsCssProvider;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.FormWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkBook extends AbstractImportJsCssProvider implements TemplateWorkBook {
	private final List<TemplateReport> reports = new ArrayList<TemplateReport>();
	private final Map<String, TableData> tableDatas = new LinkedHashMap<String, TableData>();

	public PageWorkBook execute(Map parameterMap, Actor actor) {
		throw new UnsupportedOperationException();
	}

	public WriteWorkBook execute4Write(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	public FormWorkBook execute4Form(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	public AnalyWorkBook execute4Analysis(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	public AnalyWorkBook execute4Edit(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	public void apply4Parameters(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	public void setReportName(int index, String name) {
		throw new UnsupportedOperationException();
	}

	public void addReport(TemplateReport report) {
		reports.add(report);
	}

	/**
	 * The name is ignored in this stub; the platform's WorkBook keeps it as the report's name.
	 */
	public void addReport(String name, TemplateReport report) {
		reports.add(report);
	}

	public void setReport(int index, TemplateReport report) {
		throw new UnsupportedOperationException();
	}

	public void setReport(int index, String name, TemplateReport report) {
		throw new UnsupportedOperationException();
	}

	public TemplateReport getTemplateReport(int index) {
		return reports.get(index);
	}

	public void removeReport(String name) {
		throw new UnsupportedOperationException();
	}

	public void removeReport(int index) {
		throw new UnsupportedOperationException();
	}

	public void removeReports() {
		throw new UnsupportedOperationException();
	}

	/**
	 * This stub throws; the platform's WorkBook stores the web attributes.
	 */
	public void setReportWebAttr(ReportWebAttr attr) {
		throw new UnsupportedOperationException();
	}

	/**
	 * This stub throws on setting and on getting the fit attribute; the platform's WorkBook stores
	 * and returns it.
	 */
	public void setFitAttr(ReportFitAttrProvider attr) {
		throw new UnsupportedOperationException();
	}

	public ReportFitAttrProvider getFitAttr() {
		throw new UnsupportedOperationException();
	}

	public void setReportParameterAttr(ReportParameterAttr attr) {
		throw new UnsupportedOperationException();
	}

	public TableData getTableData(String name) {
		return tableDatas.get(name);
	}

	public void putTableData(String name, TableData tableData) {
		tableDatas.put(name, tableData);
	}

	public void removeTableData(String name) {
		tableDatas.remove(name);
	}

	/**
	 * This stub throws; the platform's WorkBook renames the data set and answers whether it did.
	 */
	public boolean renameTableData(String oldName, String newName) {
		throw new UnsupportedOperationException();
	}

	public void clearAllTableData() {
		tableDatas.clear();
	}

	public Iterator getTableDataNameIterator() {
		return tableDatas.keySet().iterator();
	}

	public void readXML(XMLableReader reader) {
		throw new UnsupportedOperationException();
	}

	public void writeXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}
}
