// Stand-in for the platform's template report type: a type only.
package com.fr.report.report;

public interface TemplateReport extends Report {
}
