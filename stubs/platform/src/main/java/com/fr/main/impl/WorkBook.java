// Stand-in for the platform's workbook: named template reports and named data sets. It holds and hands back what it
// is given; executing, reading and writing templates belong to the platform's engine and are not rebuilt here.
package com.fr.main.impl;

import com.fr.base.TableData;
import com.fr.main.AbstractImportJsCssProvider;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.FormWorkBook;
import com.fr.main.workbook.PageRWorkBook;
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
	private List<String> names = new ArrayList<String>();
	private List<TemplateReport> reports = new ArrayList<TemplateReport>();
	private Map<String, TableData> tableDatas = new LinkedHashMap<String, TableData>();
	private ReportWebAttr reportWebAttr;
	private ReportFitAttrProvider fitAttr;
	private ReportParameterAttr reportParameterAttr;

	public WorkBook() {
	}

	/** A page book of the same reports, as they are. */
	public PageWorkBook execute(Map parameterMap, Actor actor) {
		PageRWorkBook book = new PageRWorkBook(parameterMap);
		for (int i = 0; i < reports.size(); i++) {
			book.addReport(names.get(i), reports.get(i));
		}
		return book;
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
	}

	public void setReportName(int index, String name) {
		names.set(index, name);
	}

	public void addReport(TemplateReport report) {
		addReport("sheet" + (reports.size() + 1), report);
	}

	public void addReport(String name, TemplateReport report) {
		names.add(name);
		reports.add(report);
	}

	public void setReport(int index, TemplateReport report) {
		reports.set(index, report);
	}

	public void setReport(int index, String name, TemplateReport report) {
		names.set(index, name);
		reports.set(index, report);
	}

	public TemplateReport getTemplateReport(int index) {
		return reports.get(index);
	}

	public void removeReport(String name) {
		int index = names.indexOf(name);
		if (index >= 0) {
			removeReport(index);
		}
	}

	public void removeReport(int index) {
		names.remove(index);
		reports.remove(index);
	}

	public void removeReports() {
		names.clear();
		reports.clear();
	}

	public void setReportWebAttr(ReportWebAttr attr) {
		this.reportWebAttr = attr;
	}

	public void setFitAttr(ReportFitAttrProvider attr) {
		this.fitAttr = attr;
	}

	public ReportFitAttrProvider getFitAttr() {
		return fitAttr;
	}

	public void setReportParameterAttr(ReportParameterAttr attr) {
		this.reportParameterAttr = attr;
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

	public boolean renameTableData(String oldName, String newName) {
		if (!tableDatas.containsKey(oldName) || tableDatas.containsKey(newName)) {
			return false;
		}
		Map<String, TableData> renamed = new LinkedHashMap<String, TableData>();
		for (Map.Entry<String, TableData> e : tableDatas.entrySet()) {
			renamed.put(e.getKey().equals(oldName) ? newName : e.getKey(), e.getValue());
		}
		tableDatas = renamed;
		return true;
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

	@Override
	public Object clone() throws CloneNotSupportedException {
		WorkBook book = (WorkBook) super.clone();
		book.names = new ArrayList<String>(names);
		book.reports = new ArrayList<TemplateReport>(reports);
		book.tableDatas = new LinkedHashMap<String, TableData>(tableDatas);
		return book;
	}
}
