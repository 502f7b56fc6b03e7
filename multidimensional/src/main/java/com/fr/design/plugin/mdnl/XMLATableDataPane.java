/*
 * Swing editor for a multidimensional table data definition built on either an XMLA connection or
 * a FineBI cube connection. The constructor places a toolbar with preview and help above a row
 * holding the connection and query-type choosers. Below that is a card panel that switches between
 * a guided cube, measure, dimension and filter form and a free-text MDX editor. The guided form
 * works in stages: picking a cube enables the measure dialog, a non-blank measure result enables
 * the dimension dialog, and a non-blank dimension result enables the filter dialog. populateBean
 * loads a stored definition into these widgets, and updateBean reads them back into a new table
 * data object whose class depends on isFineBI and the XMLA server type.
 */
package com.fr.design.plugin.mdnl;

import com.fr.base.BaseUtils;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.Connection;
import com.fr.data.impl.multidimensional.MultiDatabaseConnection;
import com.fr.data.impl.multidimensional.MultiDimensionTableData;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeDatabaseConnection;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeTableData;
import com.fr.data.impl.multidimensional.xmla.EssBaseQueryXMLATableData;
import com.fr.data.impl.multidimensional.xmla.SAPHANAQueryXMLATableData;
import com.fr.data.impl.multidimensional.xmla.SSASQueryXMLATableData;
import com.fr.data.impl.multidimensional.xmla.XMLADatabaseConnection;
import com.fr.data.impl.multidimensional.xmla.XMLATableData;
import com.fr.design.actions.UpdateAction;
import com.fr.design.border.UIRoundedBorder;
import com.fr.design.constants.UIConstants;
import com.fr.design.data.datapane.preview.PreviewTablePane;
import com.fr.design.data.datapane.sqlpane.SQLEditPane;
import com.fr.design.data.tabledata.tabledatapane.AbstractTableDataPane;
import com.fr.design.data.tabledata.tabledatapane.FormatExplanationPane;
import com.fr.design.dialog.BasicDialog;
import com.fr.design.dialog.DialogActionAdapter;
import com.fr.design.gui.ibutton.UIButton;
import com.fr.design.gui.icombobox.UIComboBox;
import com.fr.design.gui.icombobox.UIComboBoxRenderer;
import com.fr.design.gui.icontainer.UIScrollPane;
import com.fr.design.gui.ilable.UILabel;
import com.fr.design.gui.itableeditorpane.ParameterTableModel;
import com.fr.design.gui.itableeditorpane.UITableEditAction;
import com.fr.design.gui.itableeditorpane.UITableEditorPane;
import com.fr.design.gui.itoolbar.UIToolbar;
import com.fr.design.gui.itree.refreshabletree.ExpandMutableTreeNode;
import com.fr.design.menu.SeparatorDef;
import com.fr.design.menu.ShortCut;
import com.fr.design.menu.ToolBarDef;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.ProductConsts;
import com.fr.stable.StringUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Shared state runs through the fields: the connection listener sets connection and isFineBI, and
 * both the dialogs and updateBean read them, so a connection must be chosen before the Set buttons
 * or preview give a full result.
 */
public class XMLATableDataPane extends AbstractTableDataPane<MultiDimensionTableData> {

	/**
	 * Lists the names built by initXMLAComboBoxData, with an empty first entry; each selection
	 * reassigns connection and isFineBI.
	 */
	private UIComboBox connectionComboBox;
	/**
	 * Index 0 shows the general card and index 1 the MDX card; for a non-XMLA connection it is cut
	 * down to one item and hidden.
	 */
	private UIComboBox typeComboBox;
	private UILabel typeLabel;
	/**
	 * A tree-backed combo whose tree is cleared and refilled from the connection each time its
	 * popup opens.
	 */
	private FRXMLATreeComboBox cubeComboBox;
	/**
	 * The measure, dimension and filter panes are read-only; their text changes only through the
	 * Set dialogs, populatePane, or the reset in the cube listener.
	 */
	private SQLEditPane measurePane;
	private SQLEditPane dimensionPane;
	private SQLEditPane filterEditPane;

	// 用户自定义的MDX
	private SQLEditPane MDXPane;
	/**
	 * Holds the parameters of the guided query; updateBean stores its rows in simple mode.
	 */
	private UITableEditorPane<ParameterProvider> parametersPane;
	/**
	 * Holds the parameters of the free-text MDX; updateBean stores its rows only in user-defined
	 * mode.
	 */
	private UITableEditorPane<ParameterProvider> parametersPaneForMDX;
	/**
	 * Assigned by the connection listener and cast to XMLADatabaseConnection or
	 * FineBiCubeDatabaseConnection according to isFineBI.
	 */
	private MultiDatabaseConnection connection;

	/**
	 * The three Set buttons form a chain: each one is enabled only when the step before it has
	 * produced a cube or a non-blank text.
	 */
	private UIButton columnSetButton;
	private UIButton rowSetButton;
	private UIButton filterButton;
	
	/**
	 * Its label is swapped between the column-measure text for XMLA and the index text for FineBI,
	 * both here and in populatePane.
	 */
	private JPanel columnTitlePane;

	/**
	 * The localized label of each mode is what typeComboBox shows and what is written as the query
	 * mode, so populateForXMLA finds the mode by comparing against these same labels.
	 */
	private enum QueryType {
		Simple_general(Inter.getLocText("FR-Designer_Simple_general")), User_defined(Inter.getLocText("FR-Designer_User-defined-MDX"));
		private String value;

		QueryType(String value) {
			this.value = value;
		}

		private String getValue() {
			return this.value;
		}
	}

	/**
	 * Filter condition last returned by the filter dialog or loaded by populatePane;
	 * XMLATreeNodeField.EMPTY stands for no filter and leaves the filter text blank.
	 */
	private XMLATreeNodeField field = null;
	/**
	 * Same labels in the same order as QueryType; the order matters because the type listener
	 * switches cards by index.
	 */
	private static final String[] QUERYTYPE = new String[] { Inter.getLocText("FR-Designer_Simple_general"), Inter.getLocText("FR-Designer_User-defined-MDX") };
   /**
    * Stays false until a connection that is not an XMLADatabaseConnection is chosen; it picks the
    * cast in every dialog and the branch in updateBean.
    */
   private boolean isFineBI= false;



	/**
	 * Toolbar goes north with a gray bottom rule, and the form from setCenterPane fills the
	 * center.
	 */
	public XMLATableDataPane() {
		this.setLayout(new BorderLayout());
		JPanel centerPane = new JPanel(new BorderLayout());
		JPanel editPane = setCenterPane();
		centerPane.add(editPane);

		JPanel northPane = new JPanel(new BorderLayout(4, 4));
		JToolBar editToolBar = createToolBar();
		northPane.add(editToolBar, BorderLayout.CENTER);
		northPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(0,0,6,0),
				BorderFactory.createMatteBorder(0,0,1,0,Color.GRAY)));

		this.add(northPane, BorderLayout.NORTH);
		this.add(centerPane, BorderLayout.CENTER);
	}

	/**
	 * Builds the combos first, because setGeneralQueryPane and setTypeComboBox refer to the fields
	 * created here.
	 */
	private JPanel setCenterPane() {
		JPanel rowAndColumnPane = new JPanel();
		rowAndColumnPane.setLayout(new BoxLayout(rowAndColumnPane, BoxLayout.Y_AXIS));

		// Only the first preferred width is set here; the connection listener later widens the
		// combo to 523 when the type controls are hidden.
		connectionComboBox = new UIComboBox(initXMLAComboBoxData());
		connectionComboBox.setPreferredSize(new Dimension(225, 25));
		connectionComboBox.addActionListener(connectionComboBoxActionListener);

		typeComboBox = new UIComboBox(QUERYTYPE);
		typeComboBox.setPreferredSize(new Dimension(225, 25));

		// The tree starts with only an empty root; calculateCube adds the cube nodes.
		cubeComboBox = new FRXMLATreeComboBox(new JTree(new DefaultMutableTreeNode()), cubeTreeRenderer, true);
		cubeComboBox.addPopupMenuListener(popupMenuListener);
		cubeComboBox.setRenderer(cubeCellRenderer);
		cubeComboBox.addActionListener(cubeComboBoxActionListener);

		JPanel northPane = new JPanel(new FlowLayout(FlowLayout.LEADING));
		// Connection
		JPanel connectionPane = new JPanel(new BorderLayout());

		UILabel connectionLabel = new UILabel(Inter.getLocText(new String[] { "Database", "Connection" }) + ":", SwingConstants.RIGHT);
		connectionLabel.setPreferredSize(new Dimension(75, 25));
		connectionPane.add(connectionLabel, BorderLayout.NORTH);

		// QueryType
		JPanel typePane = new JPanel(new BorderLayout(5, 0));
		typePane.setPreferredSize(new Dimension(528, 25));
		typeLabel = new UILabel(Inter.getLocText("FR-Designer_Query_Type"));

		typePane.add(connectionComboBox, BorderLayout.WEST);
		typePane.add(typeLabel, BorderLayout.CENTER);
		typePane.add(typeComboBox, BorderLayout.EAST);

		northPane.add(connectionPane);
		northPane.add(typePane);

		JPanel southPane = new JPanel();
		// CardLayout
		final CardLayout cardLayout = new CardLayout();
		final JPanel generalQueryPane = new JPanel();
		generalQueryPane.setLayout(new BoxLayout(generalQueryPane, BoxLayout.Y_AXIS));
		final JPanel userDefinedQueryPane = new JPanel();
		userDefinedQueryPane.setLayout(new BoxLayout(userDefinedQueryPane, BoxLayout.Y_AXIS));

		// Both cards are filled before they are added to the CardLayout panel.
		setUserDefinedQuery(userDefinedQueryPane);
		setGeneralQueryPane(generalQueryPane);

		// init cards in panel
		southPane.setLayout(cardLayout);
		// These card names must match the strings passed to cardLayout.show in setTypeComboBox.
		southPane.add(generalQueryPane, "generalQueryPane");
		southPane.add(userDefinedQueryPane, "userDefinedQueryPane");
		// The listener is attached after the cards are added, so the first selection change
		// already finds both cards.
		setTypeComboBox(southPane, cardLayout);

		rowAndColumnPane.add(northPane);
		rowAndColumnPane.add(southPane);

		return rowAndColumnPane;
	}

	/**
	 * 设置一般查询类型(Simple_general)面板
	 * 
	 * @param generalQueryPane
	 */
	private void setGeneralQueryPane(JPanel generalQueryPane) {
		// Measure
		measurePane = new SQLEditPane();
		// Not editable by typing, so the text always matches what the measure dialog produced or
		// what was loaded.
		measurePane.setEditable(false);
		measurePane.setSyntaxEditingStyle("text/sql");
		UIScrollPane columnScrollPane = new UIScrollPane(measurePane);
		columnScrollPane.setBorder(new UIRoundedBorder(UIConstants.LINE_COLOR, 1, 0));
		columnScrollPane.setPreferredSize(new Dimension(528, 60));

		// Dimension
		dimensionPane = new SQLEditPane();
		dimensionPane.setEditable(false);
		dimensionPane.setSyntaxEditingStyle("text/sql");
		UIScrollPane rowScrollPane = new UIScrollPane(dimensionPane);
		rowScrollPane.setBorder(new UIRoundedBorder(UIConstants.LINE_COLOR, 1, 0));
		rowScrollPane.setPreferredSize(new Dimension(528, 60));

		// FilterStatement
		filterEditPane = new SQLEditPane();
		filterEditPane.setEditable(false);
		filterEditPane.setSyntaxEditingStyle("text/sql");
		UIScrollPane filterScrollPane = new UIScrollPane(filterEditPane);
		filterScrollPane.setBorder(new UIRoundedBorder(UIConstants.LINE_COLOR, 1, 0));
		filterScrollPane.setPreferredSize(new Dimension(528, 120));

		// Cube
		JPanel cubePane = new JPanel(new FlowLayout(FlowLayout.LEADING));
		setCubePane(cubePane);

		// Measure
		JPanel columnPane = new JPanel(new FlowLayout(FlowLayout.LEADING));
		setColumnPane(columnPane, columnScrollPane);

		// Dimension
		JPanel rowPane = new JPanel(new FlowLayout(FlowLayout.LEADING));
		setRowPane(rowPane, rowScrollPane);

		// FilterStatement
		JPanel filterPane = new JPanel(new FlowLayout(FlowLayout.LEADING));
		setFilterPane(filterPane, filterScrollPane);

		// Parameters
		ParameterTableModel model = new ParameterTableModel() {
			public UITableEditAction[] createAction() {
				return (UITableEditAction[]) ArrayUtils.add(super.createDBTableAction(), new RefreshAction());
			}
		};
		parametersPane = new UITableEditorPane<ParameterProvider>(model);
		parametersPane.setPreferredSize(new Dimension(600, 100));


		generalQueryPane.add(cubePane);
		generalQueryPane.add(columnPane);
		generalQueryPane.add(rowPane);
		generalQueryPane.add(filterPane);
		generalQueryPane.add(parametersPane);
	}

	/**
	 * 设置用户自定义查询类型面板
	 * 
	 * @param userDefinedQueryPane
	 */
	private void setUserDefinedQuery(JPanel userDefinedQueryPane) {
		// MDX
		MDXPane = new SQLEditPane();
		// Unlike the guided panes this one is editable, since the user types the MDX directly.
		MDXPane.setSyntaxEditingStyle("text/sql");
		UIScrollPane mdxScrollPane = new UIScrollPane(MDXPane);
		mdxScrollPane.setBorder(new UIRoundedBorder(UIConstants.LINE_COLOR, 1, 0));
		mdxScrollPane.setPreferredSize(new Dimension(528, 300));

		// MDXpane
		JPanel mdxDefinedPane = new JPanel(new FlowLayout(FlowLayout.LEADING));
		JPanel mdxTitlePane = new JPanel(new BorderLayout());
		mdxTitlePane.setPreferredSize(new Dimension(75, 300));
		mdxTitlePane.add(new UILabel("MDX:", SwingConstants.RIGHT), BorderLayout.NORTH);
		mdxDefinedPane.add(mdxTitlePane);
		mdxDefinedPane.add(mdxScrollPane);

		// 格式说明按钮
		UIButton formatExplainButton = new UIButton(Inter.getLocText("FR-Designer_Format_explan"));
		formatExplainButton.addActionListener(mdxFormatExplainButtonAction);
		JPanel mdxSetPane = new JPanel(new BorderLayout());
		mdxSetPane.setPreferredSize(new Dimension(75, 300));
		mdxSetPane.add(formatExplainButton, BorderLayout.NORTH);
		mdxDefinedPane.add(mdxSetPane);

		// MDX Parameters
		ParameterTableModel model = new ParameterTableModel() {
			public UITableEditAction[] createAction() {
				return (UITableEditAction[]) ArrayUtils.add(super.createDBTableAction(), new RefreshMDXAction());
			}
		};
		parametersPaneForMDX = new UITableEditorPane<ParameterProvider>(model);
		parametersPaneForMDX.setPreferredSize(new Dimension(600, 100));

		userDefinedQueryPane.add(mdxDefinedPane);
		userDefinedQueryPane.add(parametersPaneForMDX);
	}

	/**
	 * 监听查询类型及设置相应的显示
	 *
	 * @param centerPane
	 * @param cardLayout
	 */
	private void setTypeComboBox(final JPanel centerPane, final CardLayout cardLayout) {
		// Switches cards by selected index; any other index, such as -1 while the items are being
		// rebuilt, keeps the current card.
		typeComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int item = typeComboBox.getSelectedIndex();
				if (item == 0) {
					cardLayout.show(centerPane, "generalQueryPane");
				} else if (item == 1) {
					cardLayout.show(centerPane, "userDefinedQueryPane");
				}
				centerPane.setVisible(true);
			}
		});
	}

	/**
	 * 设置Cube面板
	 * 
	 * @param cubePane
	 */
	private void setCubePane(JPanel cubePane) {
		JPanel cubeTitlePane = new JPanel(new BorderLayout());
		JPanel cubeComboPane = new JPanel(new BorderLayout());
		cubeComboPane.setPreferredSize(new Dimension(528, 25));
		UILabel cubeLabel = new UILabel("cube:", SwingConstants.RIGHT);
		cubeTitlePane.setPreferredSize(new Dimension(75, 30));
		cubeTitlePane.add(cubeLabel, BorderLayout.NORTH);
		cubeComboPane.add(cubeComboBox, BorderLayout.CENTER);

		cubePane.add(cubeTitlePane);
		cubePane.add(cubeComboPane);
	}

	/**
	 * 设置列维度面板
	 * 
	 * @param columnPane
	 * @param columnScrollPane
	 */
	private void setColumnPane(JPanel columnPane, UIScrollPane columnScrollPane) {
		// ColumnMeasure
		columnTitlePane = new JPanel(new BorderLayout());
		columnTitlePane.setPreferredSize(new Dimension(75, 60));
		columnTitlePane.add(new UILabel(Inter.getLocText("FR-Designer_Column_Measure") + ":", SwingConstants.RIGHT), BorderLayout.NORTH);
		columnPane.add(columnTitlePane);
		columnPane.add(columnScrollPane);

		// 设置默认的列维度的设置按钮,未选Cube前是灰色
		columnSetButton = new UIButton(Inter.getLocText("FR-Designer_Set"));
		columnSetButton.addActionListener(columnSetButtonAction);
		columnSetButton.setEnabled(false);
		JPanel columnSetPane = new JPanel(new BorderLayout());
		columnSetPane.setPreferredSize(new Dimension(75, 60));
		columnSetPane.add(columnSetButton, BorderLayout.NORTH);
		columnPane.add(columnSetPane);
	}

	/**
	 * 设置行维度面板
	 * 
	 * @param rowPane
	 * @param rowScrollPane
	 */
	private void setRowPane(JPanel rowPane, UIScrollPane rowScrollPane) {
		// RowDimension
		JPanel rowTitlePane = new JPanel(new BorderLayout());
		rowTitlePane.setPreferredSize(new Dimension(75, 60));
		rowTitlePane.add(new UILabel(Inter.getLocText("FR-Designer_Row_Dimension") + ":", SwingConstants.RIGHT),
				BorderLayout.NORTH);
		rowPane.add(rowTitlePane);
		rowPane.add(rowScrollPane);

		// 设置默认的行维度的设置按钮,列维度选择MDX后才设定可用
		rowSetButton = new UIButton(Inter.getLocText("FR-Designer_Set"));
		rowSetButton.addActionListener(rowSetButtonAction);
		rowSetButton.setEnabled(false);
		JPanel rowSetPane = new JPanel(new BorderLayout());
		rowSetPane.setPreferredSize(new Dimension(75, 60));
		rowSetPane.add(rowSetButton, BorderLayout.NORTH);
		rowPane.add(rowSetPane);
	}

	/**
	 * 设置过滤条件面板
	 * 
	 * @param filterPane
	 * @param filterScrollPane
	 */
	private void setFilterPane(JPanel filterPane, UIScrollPane filterScrollPane) {
		// FilterCondition
		JPanel filterTitlePane = new JPanel(new BorderLayout());
		filterTitlePane.setPreferredSize(new Dimension(75, 120));
		filterTitlePane.add(new UILabel(Inter.getLocText("FR-Designer_Filter_Conditions") + ":",
				SwingConstants.RIGHT), BorderLayout.NORTH);
		// 设置按钮

		filterButton = new UIButton(Inter.getLocText("FR-Designer_Set"));
		filterButton.addActionListener(filterSetButtonAction);
		filterButton.setEnabled(false);
		JPanel formatExplainPane = new JPanel(new BorderLayout());
		formatExplainPane.setPreferredSize(new Dimension(75, 120));
		formatExplainPane.add(filterButton, BorderLayout.NORTH);

		filterPane.add(filterTitlePane);
		filterPane.add(filterScrollPane);
		filterPane.add(formatExplainPane);
	}


	/**
	 * Collects every connection name from DatasourceManager and lets each connection add its name
	 * to the list when it matches the two accepted connection classes.
	 */
	private String[] initXMLAComboBoxData() {
		DatasourceManager mgr = DatasourceManager.getInstance();
		Iterator<String> nameIt = mgr.getConnectionNameIterator();
		List<String> nameList = new ArrayList<String>();
		// The leading null gives the combo an empty first entry.
		nameList.add(null);
		Connection connection;
		String conName;
		while (nameIt.hasNext()) {
			conName = nameIt.next();
			connection = mgr.getConnection(conName);

			// The class array limits the candidates to FineBI cube and XMLA connections.
			connection.addConnection(nameList, conName,new Class[]{FineBiCubeDatabaseConnection.class,XMLADatabaseConnection.class});
		}

		return nameList.toArray(new String[nameList.size()]);
	}

	/**
	 * Opens the measure dialog for the selected cube, cast to the connection kind given by
	 * isFineBI, and writes its result back into measurePane on OK.
	 */
	private ActionListener columnSetButtonAction = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			final XMLAMeasurePane measure;
			if(isFineBI){
				measure = new XMLAMeasurePane((FineBiCubeDatabaseConnection) connection, cubeComboBox.getSelectedObject().toString());
			}else{
				measure = new XMLAMeasurePane((XMLADatabaseConnection) connection, cubeComboBox.getSelectedObject().toString());
			}

			// Seeded with the current trimmed text so that the dialog opens showing the earlier
			// selection.
			measure.populate(measurePane.getText().trim());
			BasicDialog dlg = measure.showMediumWindow(SwingUtilities.getWindowAncestor(XMLATableDataPane.this),
					new DialogActionAdapter() {
						public void doOk() {
							String result = measure.update();
							measurePane.setText(result);
							// A blank result leaves the row button as it was, so the next stage
							// opens only once a measure exists.
							if(StringUtils.isNotBlank(result)){
								rowSetButton.setEnabled(true);
							}

						}
					});
			dlg.setVisible(true);
		}
	};

	/**
	 * Opens the dimension dialog; the FineBI variant also receives the trimmed measure text, and
	 * the XMLA variant receives only the connection and the cube.
	 */
	private ActionListener rowSetButtonAction = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			final XMLADimensionPane dimension;
			if(isFineBI){
				dimension = new XMLADimensionPane((FineBiCubeDatabaseConnection) connection, cubeComboBox
						.getSelectedObject().toString(),measurePane.getText().trim());
			}else{
				dimension = new XMLADimensionPane((XMLADatabaseConnection) connection, cubeComboBox
						.getSelectedObject().toString());
			}

			dimension.populate(dimensionPane.getText().trim());
			BasicDialog dlg = dimension.showMediumWindow(SwingUtilities.getWindowAncestor(XMLATableDataPane.this),
					new DialogActionAdapter() {
						public void doOk() {
							String result = dimension.update();
							dimensionPane.setText(result);
							// A non-blank dimension result unlocks the filter step.
							if(StringUtils.isNotBlank(result)){
								filterButton.setEnabled(true);
							}

						}
					});
			dlg.setVisible(true);
		}
	};

	/**
	 * Opens the filter dialog; the XMLA variant receives the untrimmed dimension text, and the
	 * FineBI variant receives only the connection and the cube.
	 */
	private ActionListener filterSetButtonAction = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			final XMLAFilterPane filter;
			if(isFineBI){
				filter = new XMLAFilterPane((FineBiCubeDatabaseConnection) connection, cubeComboBox.getSelectedObject().toString());
			}else{
				filter = new XMLAFilterPane((XMLADatabaseConnection) connection,
						cubeComboBox.getSelectedObject().toString(), dimensionPane.getText());
			}

			// Seeded with field so that the dialog shows the condition chosen earlier, or null if
			// none was chosen yet.
			filter.populate(field);
			BasicDialog dlg = filter.showMediumWindow(SwingUtilities.getWindowAncestor(XMLATableDataPane.this),
					new DialogActionAdapter() {
						public void doOk() {
							field = filter.update();
							// EMPTY maps to null text, which clears the pane, while field keeps
							// the EMPTY object for updateBean.
							String text = field != XMLATreeNodeField.EMPTY ? field.toString() : null;
							filterEditPane.setText(text);
						}
					});
			dlg.setVisible(true);
		}
	};

	/**
	 * Shows the localized MDX format explanation in a dialog whose OK does nothing extra.
	 */
	private ActionListener mdxFormatExplainButtonAction = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			FormatExplanationPane formatExplanation = new FormatExplanationPane(
					Inter.getLocText("FR-Designer_Format_explan"), Inter.getLocText("FR-Designer_MDX_Explain"), 12);
			BasicDialog dlg = formatExplanation.showMediumWindow(SwingUtilities.getWindowAncestor(XMLATableDataPane.this),
					new DialogActionAdapter() {
					});
			dlg.setVisible(true);
		}
	};

	/**
	 * Resolves the selected name to a connection and reshapes the form: XMLA gets both query
	 * types, and any other kind gets the simple type only, hidden type controls and the index
	 * label.
	 */
	private ActionListener connectionComboBoxActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			DatasourceManager mgr = DatasourceManager.getInstance();
			connection = (MultiDatabaseConnection)mgr.getConnection((String) XMLATableDataPane.this.connectionComboBox
					.getSelectedItem());

			// With no connection found, isFineBI and the layout keep their previous state.
			if(connection == null){
				return;
			}
			if(connection instanceof XMLADatabaseConnection){
				// Read before the items are cleared so that the same mode can be selected again
				// once both items are re-added.
				String type = (String) typeComboBox.getSelectedItem();
				typeComboBox.removeAllItems();
				typeComboBox.addItem(QueryType.Simple_general.getValue());
				typeComboBox.addItem(QueryType.User_defined.getValue());
				typeComboBox.setSelectedItem(type);
				typeLabel.setVisible(true);
				typeComboBox.setVisible(true);
				connectionComboBox.setPreferredSize(new Dimension(225, 25));
				// removeAll followed by add swaps the single label inside the title pane.
				columnTitlePane.removeAll();
				columnTitlePane.add(new UILabel(Inter.getLocText("FR-Designer_Column_Measure") + ":", SwingConstants.RIGHT), BorderLayout.NORTH);
				isFineBI = false;
			}else{
				typeComboBox.removeAllItems();
				typeComboBox.addItem(Inter.getLocText("FR-Designer_Simple_general"));
				typeLabel.setVisible(false);
				typeComboBox.setVisible(false);
				// 523 is roughly the 225 combo width plus the hidden label and type combo, so the
				// row keeps its overall width.
				connectionComboBox.setPreferredSize(new Dimension(523, 25));
				columnTitlePane.removeAll();
				columnTitlePane.add(new UILabel(Inter.getLocText("FR-Designer_Index") + ":", SwingConstants.RIGHT), BorderLayout.NORTH);
				isFineBI = true;
			}
		}
	};

	/**
	 * Reloads the cube list each time the popup opens, so cubes added to the server appear without
	 * reopening the pane.
	 */
	private PopupMenuListener popupMenuListener = new PopupMenuListener() {
		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

			// Fetching cubes can be slow, so calculateCube does it off the event thread to keep the
			// popup responsive. Each time the popup opens, the tree is rebuilt from the connection.
			calculateCube();


		}

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent e) {
		}
	};

	/**
	 * Replaces the tree content with one loading node, then fetches the cube names on a
	 * SwingWorker and rebuilds the tree in done().
	 */
	private void calculateCube() {
		final JTree tree =  cubeComboBox.getTree();
		if(tree == null){
			return;
		}
		final DefaultMutableTreeNode rootTreeNode = (DefaultMutableTreeNode) ((tree.getModel()).getRoot());
		rootTreeNode.removeAllChildren();
		ExpandMutableTreeNode loadNode = new ExpandMutableTreeNode(Inter.getLocText("FR-Designer_Get-Cube"));
		rootTreeNode.add(loadNode);
		((DefaultTreeModel) tree.getModel()).reload();

		// Copied into a final local so that the worker queries the connection that was current
		// when the popup opened, even if the field changes during the fetch.
		final MultiDatabaseConnection cubeConnection = connection;
		new SwingWorker<String[], Object>() {
			@Override
			protected String[] doInBackground() throws Exception {
				// Runs on a worker thread; the tree is changed only in done(), on the event
				// thread. It throws NullPointerException if no connection has been chosen; done()
				// only logs it and leaves the tree empty.
				return cubeConnection.getAllCubes();
			}

			@Override
			protected void done() {
				try {
					// get() rethrows any exception from doInBackground wrapped in an
					// ExecutionException, which the catch below handles.
					String[] cubes = get();
					rootTreeNode.removeAllChildren();
					// A null array leaves the root with no children and no loading node.
					if(cubes != null) {
						for(String cube : cubes) {
							rootTreeNode.add(new ExpandMutableTreeNode(cube));
						}
					}
					((DefaultTreeModel) tree.getModel()).reload();

				}catch (Exception e){
					// On failure the error is logged and the loading node is removed, so the popup
					// shows an empty tree.
					FRLogger.getLogger().error(e.getMessage(),e);
					rootTreeNode.removeAllChildren();
					((DefaultTreeModel) tree.getModel()).reload();
				}
			}
		}.execute();


	}



	/**
	 * Every tree node is drawn with the same blank icon, so cubes appear as plain text rows.
	 */
	TreeCellRenderer cubeTreeRenderer = new DefaultTreeCellRenderer() {
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			this.setIcon(BaseUtils.readIcon("com/fr/design/images/m_insert/blank.gif"));
			return this;
		}
	};

	/**
	 * Renders TreePath values by the last node's user object with a leading space, and shows empty
	 * text when that node or its object is null; other values keep the default rendering.
	 */
	public static UIComboBoxRenderer cubeCellRenderer = new UIComboBoxRenderer() {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof TreePath) {
				DefaultMutableTreeNode dmt = (DefaultMutableTreeNode) ((TreePath) value).getLastPathComponent();
				if (dmt != null && dmt.getUserObject() != null) {
					this.setText(" " + dmt.getUserObject().toString());
				} else {
					this.setText(null);
				}
			}

			return this;
		}

	};

	/**
	 * Choosing another cube invalidates the measure, dimension and filter texts, so all three are
	 * cleared and only the first Set button is re-enabled.
	 */
	private ActionListener cubeComboBoxActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// 当重新选择cube时候,构造后面的UI
			measurePane.setText("");
			dimensionPane.setText("");
			filterEditPane.setText("");
			columnSetButton.setEnabled(false);
			rowSetButton.setEnabled(false);
			filterButton.setEnabled(false);
			if(cubeComboBox.getSelectedObject() != null) {
				columnSetButton.setEnabled(true);
			}
		}
	};

	// Refresh parameters
	private class RefreshAction extends UITableEditAction {
		public RefreshAction() {
			this.setName(Inter.getLocText("FR-Designer_Refresh"));
			this.setSmallIcon(BaseUtils.readIcon("/com/fr/design/images/control/refresh.png"));
		}

		/**
		 * Left empty, so the refresh button is never disabled by the table.
		 */
		public void checkEnabled() {

		}

		@Override
		public void actionPerformed(ActionEvent e) {
			refresh();
		}
	}

	/**
	 * Scans the measure, dimension and filter texts for parameters and merges them with the rows
	 * already in the table through ParameterHelper.analyzeAndUnionSameParameters, then shows the
	 * merged list.
	 */
	private void refresh() {
		String[] paramTexts = new String[3];
		paramTexts[0] = measurePane.getText();
		paramTexts[1] = dimensionPane.getText();
		paramTexts[2] = filterEditPane.getText();

		List<ParameterProvider> existParameterList = parametersPane.update();
		// A null table list is treated as no existing parameters.
		Parameter[] ps = existParameterList == null ? new Parameter[0]
				: existParameterList.toArray(new Parameter[existParameterList.size()]);

		parametersPane.populate(ParameterHelper.analyzeAndUnionSameParameters(paramTexts, ps));
	}

	// Refresh parameters for MDX
	private class RefreshMDXAction extends UITableEditAction {
		public RefreshMDXAction() {
			this.setName(Inter.getLocText("FR-Designer_Refresh"));
			this.setSmallIcon(BaseUtils.readIcon("/com/fr/design/images/control/refresh.png"));
		}

		public void checkEnabled() {

		}

		@Override
		public void actionPerformed(ActionEvent e) {
			refreshMDX();
		}
	}

	/**
	 * Same merge as refresh(), but the only text scanned is the user-defined MDX and the target is
	 * parametersPaneForMDX.
	 */
	private void refreshMDX() {
		String[] paramTexts = new String[1];
		paramTexts[0] = MDXPane.getText();

		List<ParameterProvider> existParameterList = parametersPaneForMDX.update();
		Parameter[] ps = existParameterList == null ? new Parameter[0]
				: existParameterList.toArray(new Parameter[existParameterList.size()]);

		parametersPaneForMDX.populate(ParameterHelper.analyzeAndUnionSameParameters(paramTexts, ps));
	}

	// toolbar
	private JToolBar createToolBar() {
		ToolBarDef toolBarDef = new ToolBarDef();
		toolBarDef.addShortCut(new ShortCut[] { new PreviewAction() });
		toolBarDef.addShortCut(new ShortCut[] { SeparatorDef.DEFAULT });
		toolBarDef.addShortCut(new ShortCut[] { new HelpAction() });
		UIToolbar editToolBar = ToolBarDef.createJToolBar();
		toolBarDef.updateToolBar(editToolBar);
		return editToolBar;
	}

	/**
	 * Previews the table data built from the current form state.
	 */
	private class PreviewAction extends UpdateAction {
		public PreviewAction() {
			this.setName(Inter.getLocText("FR-Designer_Preview"));
			this.setMnemonic('P');
			this.setSmallIcon(BaseUtils.readIcon("/com/fr/design/images/m_file/preview.png"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Deferred with invokeLater; checkParameter may show a modal confirm dialog before
			// updateBean runs.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					checkParameter();
					PreviewTablePane.previewTableData(updateBean());
				}
			});
		}
	}

	/**
	 * Before preview, compares the parameter names found in the guided texts with the table rows
	 * and offers a refresh when they differ; it runs only when the cube combo's selected index is
	 * above 0.
	 */
	private void checkParameter() {
		if (cubeComboBox.getSelectedIndex() > 0) {
			String[] paramTexts = new String[3];
			paramTexts[0] = measurePane.getText();
			paramTexts[1] = dimensionPane.getText();
			paramTexts[2] = filterEditPane.getText();

			UITableEditorPane<ParameterProvider> editorPane = parametersPane;

			Parameter[] parameters = ParameterHelper.analyze4Parameters(paramTexts, false);

			// When neither the texts nor the table hold a parameter, nothing needs syncing.
			if (parameters.length < 1 && editorPane.update().size() < 1) {
				return;
			}
			boolean isIn = true;
			List<ParameterProvider> list = editorPane.update();

			List<String> name = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				name.add(list.get(i).getName());
			}
			for (int i = 0; i < parameters.length; i++) {
				if (!(name.contains(parameters[i].getName()))) {
					isIn = false;
					break;
				}
			}
			// Matching counts and every found name present in the table means they agree. For
			// example, texts naming a and b with rows a and b return here, while a single row a
			// gives a count of 1 against 2 and leads to the prompt.
			if (list.size() == parameters.length && isIn) {
				return;
			}

			// Without a window to anchor the dialog, the parameters are refreshed without asking.
			Component c = this.getParent() == null ? null : SwingUtilities.getWindowAncestor(this.getParent());
			if (c == null) {
				// 如果找不到组件直接刷新参数
				refresh();
				return;
			}
			int val = JOptionPane.showConfirmDialog(c,
					Inter.getLocText("FR-Designer_Refresh_Parameter_In_SQL"),
					ProductConsts.PRODUCT_NAME, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
			// Any answer other than Yes keeps the table as it is, and preview still goes ahead
			// with those rows.
			if (val != JOptionPane.YES_OPTION) {
				return;
			}
			refresh();
		}
	}

	/**
	 * Shows the localized XMLA help text in a dialog.
	 */
	private class HelpAction extends UpdateAction {
		public HelpAction() {
			this.setName(Inter.getLocText("FR-Designer_Help"));
			this.setMnemonic('H');
			this.setSmallIcon(BaseUtils.readIcon("/com/fr/design/images/m_file/help.png"));
		}

		public void actionPerformed(ActionEvent e) {
			FormatExplanationPane formatExplanation = new FormatExplanationPane(Inter.getLocText("FR-Designer_Help"), Inter.getLocText("FR-Designer_XMLA_Explain"), 12);
			BasicDialog dlg = formatExplanation.showMediumWindow(SwingUtilities.getWindowAncestor(XMLATableDataPane.this),
					new DialogActionAdapter() {
					});
			dlg.setVisible(true);
		}

	}

    /**
     * Loads a stored definition into the form, choosing the connection before any other widget.
     */
    @Override
    public void populateBean(MultiDimensionTableData ob) {

    	Calculator c = Calculator.createCalculator();
		// Selecting the stored name fires connectionComboBoxActionListener, which sets connection,
		// isFineBI and the type items before the type-specific fill below.
		connectionComboBox.setSelectedItem(ob.getConnectionName());
    	// Data that is neither FineBI nor XMLA gets only its connection selected.
    	if(ob.isFineBIData()){
    		populateForFineBI((FineBiCubeTableData) ob, c);
    	}else if(ob.isXMLAData()){
    		populateForXMLA((XMLATableData) ob, c);
    	}

	}

	/**
	 * FineBI data always uses the guided form, with the index label in place of column measure.
	 */
	private void populateForFineBI(FineBiCubeTableData ob,Calculator c) {
			String labelName = Inter.getLocText("FR-Designer_Index");
			populatePane(ob,c,labelName);
	}

	private void populateForXMLA(XMLATableData ob,Calculator c) {
		 // The stored mode is matched against the localized label; a match fills the MDX card, and
		 // anything else is treated as the guided mode.
		 if(ComparatorUtils.equals(ob.getQueryMode(),QueryType.User_defined.getValue())){
				typeComboBox.setSelectedItem(QueryType.User_defined.getValue());
				MDXPane.setText(ob.getUserDefinedMdx());
				parametersPaneForMDX.populate(ob.getParameters(c));
			}else{
				String labelName =	Inter.getLocText("FR-Designer_Column_Measure");
				populatePane(ob,c,labelName);
			}
	}


	/**
	 * Fills the guided card from the stored data, then sets the Set buttons from what was loaded
	 * instead of from earlier UI state.
	 */
	private void populatePane(MultiDimensionTableData ob, Calculator c,String labelName){
			typeComboBox.setSelectedItem(QueryType.Simple_general.getValue());
			// Setting the cube fires the cube listener, which clears the three texts; they are
			// filled again below, so this call has to come first.
			cubeComboBox.setSelectedItem(ob.getCube());
			columnTitlePane.removeAll();
			columnTitlePane.add(new UILabel(labelName + ":", SwingConstants.RIGHT), BorderLayout.NORTH);
			measurePane.setText(ob.getSelectMeasure());
			dimensionPane.setText(ob.getSelectDimension());
			// A null filter leaves both filterEditPane and field unchanged.
			if (ob.getFilterStatement() != null) {
				filterEditPane.setText(ob.getFilterStatement().toString());
				field = ob.getFilterStatement();
			}

			parametersPane.populate(ob.getParameters(c));
			// populate完反应后面的按钮
			columnSetButton.setEnabled(false);
			rowSetButton.setEnabled(false);
			filterButton.setEnabled(false);
			// Each button depends only on its own loaded value. For example, cube Sales with a
			// measure and a blank dimension enables the column and row buttons but not the filter
			// button.
			if(StringUtils.isNotBlank(ob.getCube())) {
				columnSetButton.setEnabled(true);
			}
			if(StringUtils.isNotBlank(measurePane.getText())){
				rowSetButton.setEnabled(true);
			}
			if(StringUtils.isNotBlank(dimensionPane.getText())){
				filterButton.setEnabled(true);
			}
	}

    /**
     * Builds a new table data object from the form on each call, going by isFineBI and, for XMLA,
     * by the query mode.
     */
    @Override
	public MultiDimensionTableData updateBean() {
    	//FineBI
		if(isFineBI){
			FineBiCubeTableData  fineBITableData = new FineBiCubeTableData();
			if (connection == null) {
				// With no connection chosen, a blank FineBI object is returned with nothing set.
				return fineBITableData;
			}
			fineBITableData.setConnectionName(connectionComboBox.getSelectedItem().toString());
			fineBITableData.setCube(cubeComboBox.getSelectedObject().toString());
			fineBITableData.setSelectMeasure(measurePane.getText());
			fineBITableData.setSelectDimension(dimensionPane.getText());

			// A null field leaves the filter unset; EMPTY is still stored.
			if (field != null) {
				fineBITableData.setFilterStatement(field);
			}
			// FineBI data is always saved in the simple mode.
			fineBITableData.setQueryMode (QueryType.Simple_general.getValue());
			List<ParameterProvider> parameterList = parametersPane.update();
			Parameter[] parameters = parameterList.toArray(new Parameter[parameterList.size()]);
			fineBITableData.setParams(parameters);


			return fineBITableData;
		}else{
			//XMLA
			XMLATableData xmlaTableData = new SSASQueryXMLATableData();
			if (connection == null) {
				return xmlaTableData;
			}
			if (ComparatorUtils.equals(((XMLADatabaseConnection) connection).getXmlaDatabaseName(), XMLADefPane.XMLAType.SSAS.getValue())) {
				xmlaTableData = new SSASQueryXMLATableData();
			} else if (ComparatorUtils.equals(((XMLADatabaseConnection) connection).getXmlaDatabaseName(), XMLADefPane.XMLAType.EssBase.getValue())) {
				xmlaTableData = new EssBaseQueryXMLATableData();
			}else if (ComparatorUtils.equals(((XMLADatabaseConnection) connection).getXmlaDatabaseName(), XMLADefPane.XMLAType.SAPHANA.getValue())) {
				xmlaTableData = new SAPHANAQueryXMLATableData();
			}

			xmlaTableData.setConnectionName(connectionComboBox.getSelectedItem().toString());

			// The mode decides which panes and which parameter table are read; user-defined mode
			// stores only the MDX text and its parameters, with no cube, measure or dimension.
			if (ComparatorUtils.equals(typeComboBox.getSelectedItem(), QueryType.Simple_general.getValue())) {
				xmlaTableData.setCube(cubeComboBox.getSelectedObject().toString());
				xmlaTableData.setSelectMeasure(measurePane.getText());
				xmlaTableData.setSelectDimension(dimensionPane.getText());
				xmlaTableData.setFilterStatement(field);
				xmlaTableData.setQueryMode (QueryType.Simple_general.getValue());
				List<ParameterProvider> parameterList = parametersPane.update();
				Parameter[] parameters = parameterList.toArray(new Parameter[parameterList.size()]);
				xmlaTableData.setParams(parameters);
			} else {
				xmlaTableData.setUserDefinedMdx(MDXPane.getText());
				xmlaTableData.setQueryMode (QueryType.User_defined.getValue());
				List<ParameterProvider> parameterList = parametersPaneForMDX.update();
				Parameter[] parameters = parameterList.toArray(new Parameter[parameterList.size()]);
				xmlaTableData.setParams(parameters);
			}
			return xmlaTableData;
		}
    }

    /**
     * The popup title is "XMLA" followed by the localized table data label.
     */
    protected String title4PopupWindow() {
		return "XMLA"+ Inter.getLocText("FR-Designer_TableData");
	}
}
