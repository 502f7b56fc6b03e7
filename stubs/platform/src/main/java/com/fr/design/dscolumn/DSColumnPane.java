// Stand-in for the designer's data column chooser: a data set of the source and one of its columns (read from its
// rows, or typed), given back as the value of the cell.
package com.fr.design.dscolumn;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.design.dialog.BasicPane;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.script.Calculator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Iterator;

public class DSColumnPane extends BasicPane {
	private final JComboBox dataSetBox = new JComboBox();
	private final JComboBox columnBox = new JComboBox();
	private TableDataSource source;
	private TemplateCellElement cell;

	public DSColumnPane(int setting) {
		setLayout(new BorderLayout());
		JPanel grid = new JPanel(new GridLayout(2, 2, 4, 4));
		grid.add(new JLabel("Data set:"));
		grid.add(dataSetBox);
		grid.add(new JLabel("Column:"));
		grid.add(columnBox);
		add(grid, BorderLayout.NORTH);
		columnBox.setEditable(true);
		dataSetBox.addActionListener(e -> loadColumns());
	}

	protected String title4PopupWindow() {
		return "Data Column";
	}

	public void populate(TableDataSource source, TemplateCellElement cell) throws Exception {
		this.source = source;
		this.cell = cell;
		dataSetBox.removeAllItems();
		for (Iterator it = source == null ? null : source.getTableDataNameIterator(); it != null && it.hasNext(); ) {
			dataSetBox.addItem(it.next());
		}
		if (cell != null && cell.getValue() instanceof DSColumn) {
			DSColumn column = (DSColumn) cell.getValue();
			dataSetBox.setSelectedItem(column.getDSName());
			columnBox.setSelectedItem(column.getColumnName());
		}
	}

	/** The cell, holding the chosen data set and column. */
	public TemplateCellElement update() {
		TemplateCellElement result = cell == null ? new DefaultTemplateCellElement() : cell;
		Object ds = dataSetBox.getSelectedItem();
		Object column = columnBox.getSelectedItem();
		result.setValue(ds == null || column == null ? null : new DSColumn(ds.toString(), column.toString()));
		return result;
	}

	private void loadColumns() {
		Object chosen = columnBox.getSelectedItem();
		columnBox.removeAllItems();
		Object ds = dataSetBox.getSelectedItem();
		TableData tableData = ds == null || source == null ? null : source.getTableData(ds.toString());
		if (tableData != null) {
			try {
				DataModel model = tableData.createDataModel(Calculator.createCalculator());
				for (int i = 0; model != null && i < model.getColumnCount(); i++) {
					columnBox.addItem(model.getColumnName(i));
				}
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
		columnBox.setSelectedItem(chosen);
	}
}
