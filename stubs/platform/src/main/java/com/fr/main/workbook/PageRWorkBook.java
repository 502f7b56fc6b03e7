// Stand-in for the platform's page workbook: named reports, read from a template file in this stand-in's own XML:
// <WorkBook><Report name="..."><C c="col" r="row">value</C>...</Report>...</WorkBook>
package com.fr.main.workbook;

import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.report.Report;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageRWorkBook implements PageWorkBook {
	private final List<String> names = new ArrayList<String>();
	private final List<Report> reports = new ArrayList<Report>();

	public PageRWorkBook() {
	}

	/** A book executed with these parameters; the stand-in evaluates nothing, so it keeps the cells as read. */
	public PageRWorkBook(Map parameterMap) {
	}

	/** Reads the reports of a template file and closes the stream; a file that isn't a workbook throws. */
	public void readStream(InputStream in) throws Exception {
		try {
			XMLableReader reader = XMLableReader.create(in);
			if (!"WorkBook".equals(reader.getTagName())) {
				throw new IOException("Not a workbook: " + reader.getTagName());
			}
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader r) {
					if (r.isChildNode() && "Report".equals(r.getTagName())) {
						final WorkSheet sheet = new WorkSheet();
						addReport(r.getAttrAsString("name", "Sheet" + (getReportCount() + 1)), sheet);
						r.readXMLObject(new XMLReadable() {
							public void readXML(XMLableReader c) {
								if (c.isChildNode() && "C".equals(c.getTagName())) {
									sheet.addCellElement(new DefaultTemplateCellElement(
											c.getAttrAsInt("c", 0), c.getAttrAsInt("r", 0), c.getElementValue()));
								}
							}
						});
					}
				}
			});
		} finally {
			in.close();
		}
	}

	public int getReportCount() {
		return reports.size();
	}

	public Report getPageReport(int index) {
		return reports.get(index);
	}

	public String getReportName(int index) {
		return names.get(index);
	}

	public void addReport(String name, Report report) {
		names.add(name);
		reports.add(report);
	}
}
