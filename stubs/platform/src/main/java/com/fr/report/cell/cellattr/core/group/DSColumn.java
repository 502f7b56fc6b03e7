// Stand-in for the platform's data column cell value: one column of a named data set, expanded over its rows.
package com.fr.report.cell.cellattr.core.group;

import java.io.Serializable;
import java.util.Objects;

public class DSColumn implements Serializable {
	private final String dsName;
	private final String columnName;

	public DSColumn(String dsName, String columnName) {
		this.dsName = dsName;
		this.columnName = columnName;
	}

	public String getDSName() {
		return dsName;
	}

	public String getColumnName() {
		return columnName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DSColumn && Objects.equals(dsName, ((DSColumn) o).dsName)
				&& Objects.equals(columnName, ((DSColumn) o).columnName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(dsName, columnName);
	}

	/** As a report shows it: data set and column. */
	@Override
	public String toString() {
		return dsName + "." + columnName;
	}
}
