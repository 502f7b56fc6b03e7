// Stand-in for the platform's template cell: a value at a column and row.
package com.fr.report.cell;

public class DefaultTemplateCellElement implements TemplateCellElement {
	private int column;
	private int row;
	private Object value;
	private com.fr.base.Style style = new com.fr.base.Style();
	private com.fr.report.cell.cellattr.CellExpandAttr cellExpandAttr;

	public DefaultTemplateCellElement() {
	}

	public DefaultTemplateCellElement(int column, int row, Object value) {
		this.column = column;
		this.row = row;
		this.value = value;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/** How the cell expands; null until set. */
	public com.fr.report.cell.cellattr.CellExpandAttr getCellExpandAttr() {
		return cellExpandAttr;
	}

	public void setCellExpandAttr(com.fr.report.cell.cellattr.CellExpandAttr cellExpandAttr) {
		this.cellExpandAttr = cellExpandAttr;
	}

	public com.fr.base.Style getStyle() {
		return style;
	}

	public void setStyle(com.fr.base.Style style) {
		this.style = style;
	}
}
