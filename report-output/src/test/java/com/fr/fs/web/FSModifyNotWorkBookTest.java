/*
 * Checks the read-only workbook base through a minimal subclass. Every method that would change
 * the book's table data, reports, web, fit or export settings, or its XML form, must throw
 * UnsupportedOperationException, and the export attribute must read as null.
 */
package com.fr.fs.web;

import com.fr.base.TableData;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.FormWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.util.Iterator;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class FSModifyNotWorkBookTest {

    /** The least a data server's book adds to the read-only base. */
    static class ServerBook extends FSModifyNotWorkBook {
        /**
         * These bodies return null or do nothing, so the test sees only what the base class does
         * in the calls below.
         */
        public PageWorkBook execute(Map m, Actor a) { return null; }
        public WriteWorkBook execute4Write(Map m) { return null; }
        public FormWorkBook execute4Form(Map m) { return null; }
        public AnalyWorkBook execute4Analysis(Map m) { return null; }
        public AnalyWorkBook execute4Edit(Map m) { return null; }
        public void apply4Parameters(Map m) { }
        public void addReport(TemplateReport r) { }
        public void addReport(String n, TemplateReport r) { }
        public TemplateReport getTemplateReport(int i) { return null; }
        public void setReportParameterAttr(ReportParameterAttr a) { }
        public TableData getTableData(String n) { return null; }
        public void clearAllTableData() { }
        public Iterator getTableDataNameIterator() { return null; }
    }

    @Test
    void refusesEveryChangeAndHasNoExportAttr() {
        ServerBook book = new ServerBook();
        // Null and placeholder arguments are enough here: each assertion passes only if the base
        // throws UnsupportedOperationException, and a NullPointerException from touching an
        // argument would fail it.
        Executable[] changes = {
                () -> book.putTableData("t", null), () -> book.removeTableData("t"),
                () -> book.renameTableData("t", "u"), () -> book.removeReport("r"), () -> book.removeReport(0),
                () -> book.removeReports(), () -> book.setReport(0, null), () -> book.setReport(0, "t", null),
                () -> book.setReportName(0, "r"), () -> book.setReportWebAttr(null), () -> book.setFitAttr(null),
                () -> book.setReportExportAttr(null), () -> book.readXML(null), () -> book.writeXML(null)};
        // One assertion per call, so a single mutator that quietly accepts its change fails the
        // test.
        for (Executable change : changes) {
            assertThrows(UnsupportedOperationException.class, change);
        }
        // The getter still reads null after setReportExportAttr has been refused, so the book
        // keeps no export attribute of its own.
        assertNull(book.getReportExportAttr());
    }
}
