// Stand-in for the designer's parameter table: a name and a value a row ("=..." is a formula), with
// actions to add and remove rows.
package com.fr.design.gui.itableeditorpane;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.stable.ParameterProvider;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class ParameterTableModel extends AbstractTableModel {
	private final List<ParameterProvider> rows = new ArrayList<ParameterProvider>();
	private JTable table;

	void setTable(JTable table) {
		this.table = table;
	}

	List<ParameterProvider> getRows() {
		return rows;
	}

	void setRows(List<? extends ParameterProvider> values) {
		rows.clear();
		rows.addAll(values);
		fireTableDataChanged();
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "Name" : "Value";
	}

	public Object getValueAt(int row, int column) {
		ParameterProvider p = rows.get(row);
		return column == 0 ? p.getName() : p.getValue();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return true;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		ParameterProvider p = rows.get(row);
		Parameter parameter = p instanceof Parameter ? (Parameter) p : new Parameter(p.getName(), p.getValue());
		if (column == 0) {
			parameter.setName(value == null ? null : value.toString());
		} else {
			boolean formula = value instanceof String && ((String) value).startsWith("=");
			parameter.setValue(formula ? new Formula((String) value) : value);
		}
		rows.set(row, parameter);
		fireTableRowsUpdated(row, row);
	}

	public UITableEditAction[] createAction() {
		return createDBTableAction();
	}

	public UITableEditAction[] createDBTableAction() {
		return new UITableEditAction[]{new AddAction(), new RemoveAction()};
	}

	private class AddAction extends UITableEditAction {
		AddAction() {
			setName("Add");
		}

		public void checkEnabled() {
		}

		public void actionPerformed(ActionEvent e) {
			rows.add(new Parameter("p" + (rows.size() + 1), ""));
			fireTableDataChanged();
		}
	}

	private class RemoveAction extends UITableEditAction {
		RemoveAction() {
			setName("Remove");
		}

		public void checkEnabled() {
			setEnabled(table != null && table.getSelectedRowCount() > 0);
		}

		public void actionPerformed(ActionEvent e) {
			if (table == null) {
				return;
			}
			int[] selected = table.getSelectedRows();
			for (int i = selected.length - 1; i >= 0; i--) {
				rows.remove(table.convertRowIndexToModel(selected[i]));
			}
			fireTableDataChanged();
		}
	}
}
