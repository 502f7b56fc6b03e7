// Stand-in for the platform's element-case report type: a type only.
package com.fr.report.report;

public interface ECReport extends Report {
}
