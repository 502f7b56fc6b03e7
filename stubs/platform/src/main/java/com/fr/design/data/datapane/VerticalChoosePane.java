// Stand-in for the designer's database table chooser: a JDBC connection of the server's, then a schema and a table,
// read from the database's metadata; the names may also be typed.
package com.fr.design.data.datapane;

import com.fr.data.impl.Connection;
import com.fr.design.beans.BasicBeanPane;
import com.fr.file.DatasourceManager;
import com.fr.general.FRLogger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VerticalChoosePane extends BasicBeanPane<DataBaseItems> {
	private final JComboBox connectionBox = new JComboBox();
	private final JComboBox schemaBox = new JComboBox();
	private final JComboBox tableBox = new JComboBox();

	public VerticalChoosePane(Window parent, int labelWidth) {
		setLayout(new BorderLayout());
		JPanel grid = new JPanel(new GridLayout(3, 2, 4, 4));
		grid.add(new JLabel("Database:"));
		grid.add(connectionBox);
		grid.add(new JLabel("Schema:"));
		grid.add(schemaBox);
		grid.add(new JLabel("Table:"));
		grid.add(tableBox);
		add(grid, BorderLayout.NORTH);
		schemaBox.setEditable(true);
		tableBox.setEditable(true);
		for (Iterator<String> it = DatasourceManager.getInstance().getConnectionNameIterator(); it.hasNext(); ) {
			connectionBox.addItem(it.next());
		}
		connectionBox.setSelectedItem(null);
		connectionBox.addActionListener(e -> loadNames(schemaBox, null));
		schemaBox.addActionListener(e -> loadNames(tableBox, text(schemaBox)));
	}

	protected String title4PopupWindow() {
		return "Table";
	}

	public void populateBean(DataBaseItems items) {
		connectionBox.setSelectedItem(items == null ? null : items.getDatabaseName());
		schemaBox.setSelectedItem(items == null ? null : items.getSchemaName());
		tableBox.setSelectedItem(items == null ? null : items.getTableName());
	}

	public DataBaseItems updateBean() {
		return new DataBaseItems(text(connectionBox), text(schemaBox), text(tableBox));
	}

	/** The columns of the chosen table; empty when there is none or it can't be read. */
	public String[] currentColumnNames() {
		List<String> names = new ArrayList<String>();
		String table = text(tableBox);
		if (table != null) {
			try (java.sql.Connection conn = open()) {
				if (conn != null) {
					ResultSet rs = conn.getMetaData().getColumns(null, text(schemaBox), table, null);
					while (rs.next()) {
						names.add(rs.getString("COLUMN_NAME"));
					}
				}
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/** Fills the box with the schemas, or with the tables of the schema. */
	private void loadNames(JComboBox box, String schema) {
		Object chosen = box.getSelectedItem();
		box.removeAllItems();
		try (java.sql.Connection conn = open()) {
			if (conn != null) {
				DatabaseMetaData meta = conn.getMetaData();
				ResultSet rs = box == schemaBox ? meta.getSchemas() : meta.getTables(null, schema, null, new String[]{"TABLE", "VIEW"});
				while (rs.next()) {
					box.addItem(rs.getString(box == schemaBox ? "TABLE_SCHEM" : "TABLE_NAME"));
				}
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		box.setSelectedItem(chosen);
	}

	private java.sql.Connection open() throws Exception {
		Connection connection = DatasourceManager.getInstance().getConnection(text(connectionBox));
		return connection == null ? null : connection.createConnection();
	}

	private static String text(JComboBox box) {
		Object item = box.getSelectedItem();
		return item == null || item.toString().trim().isEmpty() ? null : item.toString().trim();
	}
}
