// Stand-in for the platform's work sheet: a template report holding cells.
package com.fr.report.worksheet;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.report.ECReport;
import com.fr.report.report.TemplateReport;

import java.util.ArrayList;
import java.util.List;

public class WorkSheet implements TemplateReport, ECReport {
	private final List<TemplateCellElement> cells = new ArrayList<TemplateCellElement>();

	/** Adds the cell, replacing the one at the same column and row. */
	public void addCellElement(TemplateCellElement cell) {
		TemplateCellElement old = getTemplateCellElement(cell.getColumn(), cell.getRow());
		if (old != null) {
			cells.remove(old);
		}
		cells.add(cell);
	}

	/** The cells, in the order they were added. */
	public java.util.Iterator<TemplateCellElement> cellIterator() {
		return new ArrayList<TemplateCellElement>(cells).iterator();
	}

	public TemplateCellElement getTemplateCellElement(int column, int row) {
		for (TemplateCellElement cell : cells) {
			if (cell.getColumn() == column && cell.getRow() == row) {
				return cell;
			}
		}
		return null;
	}
}
