/*
 * An abstract TemplateWorkBook base that refuses to be changed. Every put, remove, rename and set
 * operation on reports, table data and attributes throws UnsupportedOperationException, and so do
 * XML reading and writing. The fit and export attribute getters return null. Any TemplateWorkBook
 * method that is neither defined here nor inherited must be supplied by a concrete subclass.
 */
package com.fr.fs.web;

import com.fr.base.TableData;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.AbstractImportJsCssProvider;
import com.fr.main.TemplateWorkBook;
import com.fr.report.report.TemplateReport;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

/**
 * 此工作簿在data server上生成后，不允许任何添加和删除操作。所以，没必要实现得太详细，能够完整的实现
 * TemplateWorkBook.
 *
 */
public abstract class FSModifyNotWorkBook extends AbstractImportJsCssProvider implements TemplateWorkBook {

	@Override
    public void putTableData(String name, TableData tableData) {
		throw new UnsupportedOperationException();
	}

	@Override
    public void removeReport(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
    public void removeReport(int i) {
		throw new UnsupportedOperationException();
	}


	@Override
    public void removeReports() {
		throw new UnsupportedOperationException();
	}


	@Override
    public void removeTableData(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
    public boolean renameTableData(String oldName, String newName) {
		throw new UnsupportedOperationException();
	}

	@Override
    public void setReport(int index, TemplateReport report) {
		throw new UnsupportedOperationException();
	}

	@Override
    public void setReport(int index, String boundTableDataName, TemplateReport report) {
		throw new UnsupportedOperationException();
	}

	@Override
    public void setReportName(int index, String name) {
		throw new UnsupportedOperationException();
	}

	@Override
    public void setReportWebAttr(ReportWebAttr repoWebAttr) {
		throw new UnsupportedOperationException();
	}

	/**
	 * XML reading and writing both throw, so an instance can never be loaded from XML or saved to
	 * XML through this class.
	 */
	@Override
    public void readXML(XMLableReader reader) {
		throw new UnsupportedOperationException();
	}

	@Override
    public void writeXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}

	@Override
    public void setFitAttr(ReportFitAttrProvider repoFitAttr){
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns null instead of throwing, so code that reads the fit attribute must handle a null
	 * value.
	 */
	@Override
    public ReportFitAttrProvider getFitAttr(){
		return null;
	}
	/**
	 * Like getFitAttr, this returns null instead of throwing, while the matching setter throws.
	 */
	public ReportExportAttr getReportExportAttr(){
		//可为空
		return null;
	}

	public void setReportExportAttr(ReportExportAttr reportExportAttr){
		throw new UnsupportedOperationException();
	}
}
