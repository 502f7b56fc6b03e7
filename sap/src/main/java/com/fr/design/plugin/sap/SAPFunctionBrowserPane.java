/*
 * Lets the user search SAP functions on a named connection and pick one by clicking a result row.
 * The search button starts a background worker that calls searchResult off the event thread. The
 * worker's done() then refills a read-only table model with one row per function. A click stores
 * the selected row's name column in result, which update hands back to the caller.
 */
package com.fr.design.plugin.sap;

import com.fr.base.FRContext;
import com.fr.data.impl.sap.SAPFunction;
import com.fr.data.impl.sap.SAPUtils;
import com.fr.design.dialog.BasicPane;
import com.fr.design.gui.ibutton.UIButton;
import com.fr.design.gui.icontainer.UIScrollPane;
import com.fr.design.gui.ilable.UILabel;
import com.fr.design.gui.itextfield.UITextField;
import com.fr.design.utils.gui.GUICoreUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.stable.StableUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

/**
 * Functions Browser of SAP.
 */
public class SAPFunctionBrowserPane extends BasicPane {

	private static final int JDK5 = 5;
	
	private DefaultTableModel tableModel;
	private JProgressBar progressBar;
	/**
	 * Name of the last clicked function; it is null until a row is clicked.
	 */
	private String result;
	
	@SuppressWarnings("serial")
	public SAPFunctionBrowserPane(final String connectionName) {
		this.setLayout(new BorderLayout());
		
		final UITextField searchTextField = new UITextField();
		searchTextField.setPreferredSize(new Dimension(200, 28));
		
		UIButton searchBtn = new UIButton(Inter.getLocText("Search"));
		searchBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The bar is shown before the worker starts and hidden in done(), whether or not
				// the search succeeded.
				progressBar.setVisible(true);
						
					new SwingWorker<SAPFunction[], Void>(){

						@Override
						protected SAPFunction[] doInBackground() throws Exception {
							// Runs on a worker thread, and the keyword is read from the field when
							// the task runs.
							return searchResult(searchTextField.getText(), connectionName);
						}
						
						@Override
						public void done() {
							progressBar.setVisible(false);
							// The model is changed here, on the event thread. Old rows are cleared
							// first, so results never accumulate across searches; a failed search
							// (logged, null) leaves the table empty.
							tableModel.getDataVector().clear();
							try {
								// get() rethrows any exception from doInBackground wrapped in an
								// ExecutionException, which the catch below logs.
								SAPFunction[] functions = get();
								if (functions != null) {
									for(SAPFunction f : functions) {
										// Each function supplies its own row values, in the order
										// of the five headers.
										tableModel.addRow(f.toTableModelData());
									}
								}
							} catch (Exception e) {
								FRContext.getLogger().error(e.getMessage(), e);
							}
							// The cleared rows fire no event. This call makes the table refresh
							// once everything is in.
							tableModel.fireTableDataChanged();
						}
						
					}.execute();
			}
			
		});
		
		progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		progressBar.setPreferredSize(new Dimension(200, 20));
		progressBar.setVisible(false);
		
		add(GUICoreUtils.createFlowPane(
				new Component[] {
						new UILabel(Inter.getLocText("Function") + ":"),
						searchTextField,
						searchBtn
				},
				FlowLayout.LEFT, 4), 
				BorderLayout.NORTH);
		
		String[] headers = new String[]{
				Inter.getLocText("Sequenced_number"), 
				Inter.getLocText("Name"), 
				Inter.getLocText("Group_name"), 
				Inter.getLocText("Application_name"), 
				Inter.getLocText("Description_things")
		};
		tableModel = new DefaultTableModel(headers, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				// No cell is editable, so clicks only select rows.
				return false;
			}
		};
		
		final JTable table = new JTable(tableModel);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Column 1 holds the function name, following the header order above.
				result = (String)table.getValueAt(table.getSelectedRow(), 1);
			}
		});
		add(new UIScrollPane(table), BorderLayout.CENTER);
		add(progressBar, BorderLayout.SOUTH);
	}
	
	/**
	 * Below version 5 this calls the search directly; otherwise it loads the helper class by name
	 * and calls searchFunction by reflection. Any reflective failure is logged and null is
	 * returned, which done() treats as no results.
	 */
	private SAPFunction[] searchResult(String keyword, String connectionName) {
		SAPFunction[] funcs = null;
        if (StableUtils.getMajorJavaVersion() < JDK5) {
   		 	funcs = SAPUtils.searchFunction(keyword, connectionName);          
        } else {
        	try {
				Class SAPUtilsJDK5Class = GeneralUtils.classForName("com.fr.data.impl.sap.SAPUtilsJDK5");
				Method method = SAPUtilsJDK5Class.getMethod("searchFunction", String.class, String.class);
				funcs = (SAPFunction[])method.invoke(SAPUtilsJDK5Class, keyword, connectionName);
			} catch (ClassNotFoundException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			} catch (NoSuchMethodException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			} catch (InvocationTargetException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			} catch (IllegalAccessException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
        }
		return funcs;
	}
	
	/**
	 * 返回选中的函数名
	 */
	public String update() {
		// Returns the last clicked name, or null if no row was clicked.
		return result;
	}
	
	@Override
	protected String title4PopupWindow() {
		return Inter.getLocText("Function_browser");
	}

}
