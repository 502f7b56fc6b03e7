/*
 * Merges several saved template files, given as encoded paths, into one paged workbook. execute
 * decodes each path and reads the file into a temporary PageRWorkBook. It then copies each page
 * report into the result under the name path plus report index. A path whose file cannot be read
 * is logged and skipped, so the result may hold reports from only some of the paths. Apart from
 * execute, nearly every TemplateWorkBook method throws UnsupportedOperationException;
 * getReportCount returns 0, isElementCaseBook returns false and getFitAttr returns null.
 */
package com.fr.fs.web;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.AbstractImportJsCssProvider;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.FormWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.CodeUtils;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Map;

public class FSOutputArrayWorkBook extends AbstractImportJsCssProvider implements TemplateWorkBook {

	/**
	 * Encoded file paths, processed in order by execute. The undecoded strings also serve as
	 * prefixes for report names. The constructor keeps the caller's array reference.
	 */
	String[] paths;
	public FSOutputArrayWorkBook(String[] paths){
		super();
		this.paths = paths;
	}

	@Override
    public PageWorkBook execute(Map parameterMap, Actor actor) {
		// The parameter map is attached only to the result workbook; each per-file workbook is
		// built without it.
		PageRWorkBook wb = new PageRWorkBook(parameterMap);

		for(int i = 0; i < paths.length; i++) {
			try {
				// The path is decoded only to locate the file, while report names below use the
				// raw, undecoded string.
				File file = new File(CodeUtils.decodeText(paths[i]));
				PageRWorkBook wbs = new PageRWorkBook();

				FileInputStream in = new FileInputStream(file);
				// The stream is closed in finally even when readStream fails, and that failure
				// then reaches the catch below.
				try {
					wbs.readStream(in);
				} finally {
					in.close();
				}
				// Names are the raw path with the report index appended. For example, paths
				// {"a.cpt","b.cpt"}, where a.cpt holds two reports and b.cpt one, give "a.cpt0",
				// "a.cpt1" and "b.cpt0".
				for(int ii = 0; ii < wbs.getReportCount(); ii++){
					wb.addReport(paths[i]+ii, wbs.getPageReport(ii));
				}
			} catch (Exception e) {
	            // Any exception for one path is logged and the loop moves on to the next path.
	            // Reports already added from earlier files, or earlier in this file, stay in the
	            // result.
	            FRContext.getLogger().error(e.getMessage(), e);
			} 
		}
		return wb;
	}

	@Override
    public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getReportName(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
    public void setReportName(int index, String name) {
		throw new UnsupportedOperationException();
	}

	public void removeReport(String name) {
		throw new UnsupportedOperationException();
	}

	public void removeReport(int i) {
		throw new UnsupportedOperationException();
	}

	public void removeReports() {
		throw new UnsupportedOperationException();
	}

	public Report getReport(int index) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns 0 whatever paths holds or whatever execute produced.
	 */
	public int getReportCount() {
		return 0;
	}

	public ReportWebAttr getReportWebAttr() {
		throw new UnsupportedOperationException();
	}

	@Override
    public void setFitAttr(ReportFitAttrProvider repoFitAttr){
		throw new UnsupportedOperationException();
	}

	@Override
    public ReportFitAttrProvider getFitAttr(){
		return null;
	}

	public void setReportWebAttr(ReportWebAttr repoWebAttr) {
		throw new UnsupportedOperationException();
	}
	
	/**
     * 获取报表的输出属性
     * @return 返回输出属性
     */
	public ReportExportAttr getReportExportAttr(){
		throw new UnsupportedOperationException();
	}
	
	/**
     * 设置报表的输出属性
     * @param reportExportAttr  输出属性。
     */
	public void setReportExportAttr(ReportExportAttr reportExportAttr){
		throw new UnsupportedOperationException();
	}

	public Iterator getTableDataNameIterator() {
		throw new UnsupportedOperationException();
	}

	public TableData getTableData(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
    public void putTableData(String name, TableData tableData) {
		throw new UnsupportedOperationException();
	}

	public boolean renameTableData(String oldName, String newName){
		throw new UnsupportedOperationException();
	}

	@Override
    public void removeTableData(String name) {
		throw new UnsupportedOperationException();
	}

	public void clearAllTableData() {
		throw new UnsupportedOperationException();
	}

	public void readXML(XMLableReader reader) {
		throw new UnsupportedOperationException();
	}

	public void writeXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}

	@Override
    public void addReport(TemplateReport report) {
		throw new UnsupportedOperationException();
	}

	@Override
    public void addReport(String name, TemplateReport report) {		
		throw new UnsupportedOperationException();
	}

	@Override
    public void setReport(int index, TemplateReport report) {
		throw new UnsupportedOperationException();
	}

	@Override
    public void setReport(int index, String bdName, TemplateReport report) {
		throw new UnsupportedOperationException();
	}

	@Override
    public TemplateReport getTemplateReport(int index) {
		throw new UnsupportedOperationException();
	}

	public int getReportIndex(TemplateReport report) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Of the execution entry points, only execute(Map, Actor) works; parameter application and the
	 * write, form, analysis and edit variants all throw.
	 */
	@Override
    public void apply4Parameters(Map parameterMap) {
		throw new UnsupportedOperationException();
	}
	
	@Override
    public WriteWorkBook execute4Write(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	@Override
    public FormWorkBook execute4Form(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	@Override
    public AnalyWorkBook execute4Analysis(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	@Override
    public AnalyWorkBook execute4Edit(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	public Parameter[] getParameters() {
		throw new UnsupportedOperationException();
	}

	public ReportParameterAttr getReportParameterAttr() {
		throw new UnsupportedOperationException();
	}

	@Override
    public void setReportParameterAttr(ReportParameterAttr rpa) {
		throw new UnsupportedOperationException();		
	}

	/**
	 * Both isElementCaseBook overloads return false, while the element-case report getters throw.
	 */
	public boolean isElementCaseBook() {
		return false;
	}

	public WorkSheet getTemplateElementCaseReport(int index) {		
		throw new UnsupportedOperationException();
	}

	public ECReport getElementCaseReport(int index) {		
		throw new UnsupportedOperationException();
	}

	public boolean isElementCaseBook(int index) {
		return false;
	}
}
