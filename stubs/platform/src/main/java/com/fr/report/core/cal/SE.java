// Stand-in for the platform's sheet executor, for the one-row sheets whose cells are chained left to right: a data
// column cell expands down over the rows of the server data set it names (cells of one data set expand together, a
// further data set once for each row so far), a formula cell is evaluated for each row, where a cell address gives
// that row's cell, and other values stay as they are. The job gets each row's values in column order.
package com.fr.report.core.cal;

import com.fr.base.Formula;
import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SE {
	public Calculator calculator = Calculator.createCalculator();
	private final WorkSheet sheet;

	/** The parameters resolve by name, with or without "$". */
	public SE(WorkSheet sheet, final Map parameters) {
		this.sheet = sheet;
		if (parameters != null) {
			calculator.pushNameSpace(new AbstractNameSpace() {
				public Object getVariable(Object var, CalculatorProvider c) {
					if (!(var instanceof String)) {
						return null;
					}
					String name = (String) var;
					return parameters.containsKey(name) ? parameters.get(name) : name.startsWith("$") ? parameters.get(name.substring(1)) : null;
				}
			});
		}
	}

	public void execute4SimpleCal(Actor actor, SingleRowJob job) throws Exception {
		final List<TemplateCellElement> cells = new ArrayList<TemplateCellElement>();
		for (Iterator<TemplateCellElement> it = sheet.cellIterator(); it.hasNext(); ) {
			cells.add(it.next());
		}
		cells.sort(Comparator.comparingInt(TemplateCellElement::getColumn));
		Map<String, DataModel> models = new LinkedHashMap<String, DataModel>();
		try {
			List<Map<String, Integer>> rows = new ArrayList<Map<String, Integer>>();
			rows.add(new HashMap<String, Integer>());
			for (TemplateCellElement cell : cells) {
				if (cell.getValue() instanceof DSColumn && !models.containsKey(((DSColumn) cell.getValue()).getDSName())) {
					String ds = ((DSColumn) cell.getValue()).getDSName();
					DataModel model = createModel(ds);
					models.put(ds, model);
					List<Map<String, Integer>> expanded = new ArrayList<Map<String, Integer>>();
					for (Map<String, Integer> row : rows) {
						for (int r = 0; model != null && r < model.getRowCount(); r++) {
							Map<String, Integer> next = new HashMap<String, Integer>(row);
							next.put(ds, r);
							expanded.add(next);
						}
					}
					rows = expanded;
				}
			}
			for (Map<String, Integer> row : rows) {
				job.dealWithRow(new RowValues(cells, models, row).values());
			}
			job.finish();
		} finally {
			for (DataModel model : models.values()) {
				if (model != null) {
					model.release();
				}
			}
		}
	}

	private DataModel createModel(String name) throws TableDataException {
		TableData tableData = DatasourceManager.getInstance().getTableData(name);
		if (tableData == null) {
			throw new TableDataException("No server data set named " + name);
		}
		return tableData.createDataModel(calculator);
	}

	/** The values of one row; a formula reaches the other cells of the row by their addresses. */
	private class RowValues extends AbstractNameSpace {
		private final List<TemplateCellElement> cells;
		private final Map<String, DataModel> models;
		private final Map<String, Integer> row;

		RowValues(List<TemplateCellElement> cells, Map<String, DataModel> models, Map<String, Integer> row) {
			this.cells = cells;
			this.models = models;
			this.row = row;
		}

		Object[] values() throws Exception {
			calculator.pushNameSpace(this);
			try {
				Object[] values = new Object[cells.size()];
				for (int i = 0; i < values.length; i++) {
					values[i] = valueOf(cells.get(i));
				}
				return values;
			} finally {
				calculator.removeNameSpace(this);
			}
		}

		public Object getVariable(Object var, CalculatorProvider c) {
			if (var instanceof ColumnRow) {
				for (TemplateCellElement cell : cells) {
					if (cell.getColumn() == ((ColumnRow) var).getColumn() && cell.getRow() == ((ColumnRow) var).getRow()) {
						try {
							return valueOf(cell);
						} catch (RuntimeException e) {
							throw e;
						} catch (Exception e) {
							throw new IllegalStateException(e.getMessage(), e);
						}
					}
				}
			}
			return null;
		}

		private Object valueOf(TemplateCellElement cell) throws Exception {
			Object value = cell.getValue();
			if (value instanceof DSColumn) {
				DSColumn column = (DSColumn) value;
				DataModel model = models.get(column.getDSName());
				return model.getValueAt(row.get(column.getDSName()), columnIndex(model, column));
			} else if (value instanceof Formula) {
				return calculator.evalValue((Formula) value);
			}
			return value;
		}

		private int columnIndex(DataModel model, DSColumn column) throws TableDataException {
			for (int i = 0; i < model.getColumnCount(); i++) {
				if (column.getColumnName() != null && column.getColumnName().equalsIgnoreCase(model.getColumnName(i))) {
					return i;
				}
			}
			throw new TableDataException("No column " + column.getColumnName() + " in data set " + column.getDSName());
		}
	}
}
