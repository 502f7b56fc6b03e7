// Stand-in for the designer's data-set preview: the rows of the data set in a table dialog.
package com.fr.design.data.datapane.preview;

import com.fr.base.TableData;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import java.awt.GraphicsEnvironment;

public class PreviewTablePane {
	/** Shows the rows of the data set in a dialog unless the display is headless; errors are shown (or logged). */
	public static void previewTableData(TableData tableData) {
		DefaultTableModel rows = new DefaultTableModel();
		try {
			DataModel model = tableData.createDataModel(Calculator.createCalculator());
			if (model != null) {
				for (int c = 0; c < model.getColumnCount(); c++) {
					rows.addColumn(model.getColumnName(c));
				}
				for (int r = 0; r < model.getRowCount(); r++) {
					Object[] row = new Object[model.getColumnCount()];
					for (int c = 0; c < row.length; c++) {
						row[c] = model.getValueAt(r, c);
					}
					rows.addRow(row);
				}
				model.release();
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			if (!GraphicsEnvironment.isHeadless()) {
				JOptionPane.showMessageDialog(null, e.getMessage());
			}
			return;
		}
		if (!GraphicsEnvironment.isHeadless()) {
			JDialog dialog = new JDialog((java.awt.Frame) null, "Preview", true);
			dialog.getContentPane().add(new JScrollPane(new JTable(rows)));
			dialog.setSize(640, 400);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		}
	}
}
