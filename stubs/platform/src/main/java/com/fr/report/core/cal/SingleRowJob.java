// Stand-in for the platform's per-row job of SE.execute4SimpleCal: it is handed each calculated row's values in column order, then finish once.
package com.fr.report.core.cal;

public interface SingleRowJob {
	void dealWithRow(Object[] rowValues) throws Exception;

	void finish() throws Exception;
}
