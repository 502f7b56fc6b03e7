// Stand-in for the designer's editable table with a toolbar of the model's actions.
package com.fr.design.gui.itableeditorpane;

import com.fr.design.dialog.BasicPane;
import com.fr.design.gui.ibutton.UIButton;
import com.fr.design.gui.itoolbar.UIToolbar;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UITableEditorPane<T> extends BasicPane {
	private final ParameterTableModel model;
	private final JTable table;

	public UITableEditorPane(ParameterTableModel model) {
		this.model = model;
		this.table = new JTable(model);
		model.setTable(table);
		UIToolbar toolbar = new UIToolbar();
		final UITableEditAction[] actions = model.createAction();
		for (UITableEditAction action : actions) {
			UIButton button = new UIButton(action);
			button.set4ToolbarButton();
			toolbar.add(button);
		}
		table.getSelectionModel().addListSelectionListener(e -> {
			for (UITableEditAction action : actions) {
				action.checkEnabled();
			}
		});
		setLayout(new BorderLayout());
		add(toolbar, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public void populate(T[] values) {
		model.setRows(values == null ? new ArrayList() : (List) Arrays.asList(values));
	}

	/** The rows, edits applied; never null. */
	public List<T> update() {
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		return new ArrayList<T>((List<T>) (List) model.getRows());
	}

	@Override
	protected String title4PopupWindow() {
		return "Parameters";
	}
}
