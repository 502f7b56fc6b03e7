// Stand-in for the platform's template cell: a cell of a report, at a column and row, holding a value.
package com.fr.report.cell;

public interface TemplateCellElement {
	int getColumn();

	int getRow();

	Object getValue();

	void setValue(Object value);

	com.fr.base.Style getStyle();
}
