// Stand-in for the platform's template workbook: a set of named reports and data sets, executed into a page book.
package com.fr.main;

import com.fr.data.TableDataSource;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.FormWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.xml.XMLable;
import com.fr.web.attr.ReportWebAttr;

import java.util.Map;

public interface TemplateWorkBook extends TableDataSource, XMLable {
	PageWorkBook execute(Map parameterMap, Actor actor);

	WriteWorkBook execute4Write(Map parameterMap);

	FormWorkBook execute4Form(Map parameterMap);

	AnalyWorkBook execute4Analysis(Map parameterMap);

	AnalyWorkBook execute4Edit(Map parameterMap);

	void apply4Parameters(Map parameterMap);

	void setReportName(int index, String name);

	void addReport(TemplateReport report);

	void addReport(String name, TemplateReport report);

	void setReport(int index, TemplateReport report);

	void setReport(int index, String name, TemplateReport report);

	TemplateReport getTemplateReport(int index);

	void removeReport(String name);

	void removeReport(int index);

	void removeReports();

	void setReportWebAttr(ReportWebAttr attr);

	void setFitAttr(ReportFitAttrProvider attr);

	ReportFitAttrProvider getFitAttr();

	void setReportParameterAttr(ReportParameterAttr attr);
}
