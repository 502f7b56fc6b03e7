// Stand-in for the platform's analy workbook: a type only.
package com.fr.main.workbook;

public interface AnalyWorkBook {
}
