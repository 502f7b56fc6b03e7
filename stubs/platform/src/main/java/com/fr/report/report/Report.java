// Stand-in for the platform's report type: a type only.
package com.fr.report.report;

public interface Report {
}
