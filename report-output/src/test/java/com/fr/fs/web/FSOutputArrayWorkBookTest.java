package com.fr.fs.web;

import com.fr.main.workbook.PageRWorkBook;
import com.fr.report.worksheet.WorkSheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FSOutputArrayWorkBookTest {

    @TempDir
    File dir;

    private String template(String name, String content) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    @Test
    void mergesEveryReportOfEveryPathAndSkipsBadOnes() throws Exception {
        // Two reports, plus a cell at column 1, row 2, let the test check both report naming and
        // report content.
        String a = template("a.cpt", "<WorkBook><Report name='s1'><C c='1' r='2'>x</C></Report><Report name='s2'/></WorkBook>");
        String b = template("b b.cpt", "<WorkBook><Report name='t1'/></WorkBook>");
        // the browser's encoding is undone for the file, while the report names keep the given path
        String encodedB = b.replace(" ", "%20");
        // The missing file sits in the middle to show that a failure skips only its own path.
        String missing = new File(dir, "missing.cpt").getPath();

        PageRWorkBook book = (PageRWorkBook) new FSOutputArrayWorkBook(
                new String[]{a, missing, encodedB}).execute(new HashMap(), null);

        List<String> names = new ArrayList<String>();
        for (int i = 0; i < book.getReportCount(); i++) {
            names.add(book.getReportName(i));
        }
        // The second file's report carries %20 in its name, even though the file itself was found
        // by its decoded name.
        assertEquals(List.of(a + "0", a + "1", encodedB + "0"), names);
        assertEquals("x", ((WorkSheet) book.getPageReport(0)).getTemplateCellElement(1, 2).getValue());
    }
}
