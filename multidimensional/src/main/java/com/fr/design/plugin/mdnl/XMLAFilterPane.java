/*
 * Edits a filter made of conditions joined by AND or OR and arranged as a tree, for either an XMLA
 * cube (dimensions and measures) or a FineBI package (table fields typed by the cube). A row of
 * editors (column, operator, value card) builds one condition; Add puts it beside the selected
 * node and Modify overwrites the selected leaf. populate turns an XMLATreeNodeField into tree
 * nodes that each hold an XMLAJoinField, and update folds the tree back, rebuilding each group's
 * XMLAListField from its children. In FineBI mode the chosen column sets fieldType, which drives
 * both the operator list and which value card showPane points at.
 */
package com.fr.design.plugin.mdnl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.condition.XMLAJoinField;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.core.Compare;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeDatabaseConnection;
import com.fr.data.impl.multidimensional.xmla.XMLADatabaseConnection;
import com.fr.design.condition.ContinuousTreeSelectionModel;
import com.fr.design.dialog.BasicPane;
import com.fr.design.editor.ValueEditorPane;
import com.fr.design.editor.ValueEditorPaneFactory;
import com.fr.design.editor.editor.Editor;
import com.fr.design.editor.editor.XMLANameEditor;
import com.fr.design.event.UIObserverListener;
import com.fr.design.gui.ibutton.UIButton;
import com.fr.design.gui.ibutton.UIRadioButton;
import com.fr.design.gui.icombobox.UIComboBox;
import com.fr.design.gui.icombobox.UIComboBoxRenderer;
import com.fr.design.gui.ilable.UILabel;
import com.fr.design.gui.itree.refreshabletree.ExpandMutableTreeNode;
import com.fr.design.layout.FRGUIPaneFactory;
import com.fr.design.layout.TableLayout;
import com.fr.design.layout.TableLayoutHelper;
import com.fr.design.scrollruler.ModLineBorder;
import com.fr.design.utils.gui.GUICoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Filter condition pane for XMLA cubes and FineBI packages.
 *
 */
public class XMLAFilterPane extends BasicPane {
	/**
	 * Passed to swapNodesOfConditionTree to decide which of the two swapped nodes stays selected:
	 * the lower one after a move up, the upper one after a move down.
	 */
	private static final int MOVE_UP = 0;
	private static final int MOVE_DOWN = 1;
	/**
	 * Column editor. In XMLA mode it switches between a dimension and a measure name editor; in
	 * FineBI mode it wraps nameEditor alone. Its update(true) result is read as an Object array
	 * whose second element becomes the condition's first edit value.
	 */
	private ValueEditorPane keyValueEditor;
	/**
	 * Holds Integer operator codes, shown as text by the custom renderer; its contents are
	 * replaced whenever the kind of column changes.
	 */
	private UIComboBox conditionOPComboBox;

	private ValueEditorPane conditionValueEditor;

	private UIButton modifyButton;
	private UIButton addButton;
	private UIRadioButton andRadioButton = new UIRadioButton(
			Inter.getLocText("FR-Designer_ConditionB-AND") + "  ");
	private UIRadioButton orRadioButton = new UIRadioButton(
			Inter.getLocText("FR-Designer_ConditionB-OR"));
	/**
	 * Every node holds an XMLAJoinField; a group node's field is an XMLAListField kept in step
	 * with the node's children.
	 */
	protected JTree conditionsTree;
	private UIButton removeButton;
	private UIButton moveUpButton;
	private UIButton moveDownButton;
	private UIButton bracketButton;
	private UIButton unBracketButton;
	private static final String AND = "AND";
	private static final String ANDWITHSPACE = "AND ";
	private static final String ANDWITHPARENTHESIS = "AND(";
	private static final String OR = "OR";
	private static final String ORWITHSPACE = "OR ";
	private static final String ORWITHPARENTHESIS = "OR(";
	/**
	 * Maps each FineBI "table.field" name to its field_type from the cube metadata; filled by
	 * initAllFilters and read by getOperators.
	 */
	private HashMap<String, Integer> typeMap = new HashMap<String, Integer>();
	/**
	 * FineBI column editor; stays null in XMLA mode.
	 */
	private XMLANameEditor nameEditor;
	/**
	 * Type of the column last looked up by getOperators, starting at 0. The operator listener
	 * reads it to pick the number, string or date card, so it must be set before the operator
	 * combo fires.
	 */
	private int fieldType;
	/**
	 * Value card whose contents are read into new conditions and filled from a selected one. In
	 * FineBI mode it stays null until the operator listener first picks a card.
	 */
	private FineBIConditionPane showPane;
	private UIButton arrowButton;

	/**
	 * The XMLA filter,the parameters are  database connection and cube and selected dimension.
	 *
	 * @param xmlaConnection       databaseConnection
	 * @param cubesName            cube
	 * @param selectedDimensionStr selected dimension
	 */
	public XMLAFilterPane(XMLADatabaseConnection xmlaConnection, String cubesName, String selectedDimensionStr) {
		// Collects dimension names from every row of the dimension table except row 0; the last
		// row is handled apart from the others below.
		List<String> dimensionList = new ArrayList<String>();
		List<CharSequence> tempList = new ArrayList<CharSequence>();

		String[] measures = xmlaConnection.getAllMeasures(cubesName);
		String[][] dimensionNameArray = xmlaConnection.getAllDimensions(cubesName);
		String[] selectedDimensionArray = selectedDimensionStr.split(",");
		// Rows are walked from the last down to index 1. In the last row only entries named in the
		// selected list are noted in tempList, each as its prefix before the final dot followed by
		// the full name; entries of earlier rows go straight into dimensionList.
		for (int i = dimensionNameArray.length - 1; i > 0; i--) {
			for (int j = 0; j < dimensionNameArray[i].length; j++) {
				if (i == (dimensionNameArray.length - 1)) {
					for (String tempDimension : selectedDimensionArray) {
						if (ComparatorUtils.equals(tempDimension, dimensionNameArray[i][j])) {
							CharSequence tempObject = tempDimension.substring(0, tempDimension.lastIndexOf("."));
							tempList.add(tempObject);
							tempList.add(dimensionNameArray[i][j]);
							break;
						}
					}
				} else {
					dimensionList.add(dimensionNameArray[i][j]);
				}
			}
		}
		// Drops any earlier-row name that some different last-row name contains. Example: "[A]" is
		// removed when the last row holds "[A].[x]". The i-- keeps the index on the element that
		// slid into the removed slot.
		int len = dimensionNameArray.length - 1;
		for (int i = 0; i < dimensionList.size(); i++) {
			for (int j = 0; j < dimensionNameArray[len].length; j++) {
				if (!ComparatorUtils.equals(dimensionNameArray[len][j], dimensionList.get(i)) && dimensionNameArray[len][j].contains(dimensionList.get(i))) {
					dimensionList.remove(i);
					i--;
					break;
				}
			}
		}
		// With selections, a last-row name is added only if it equals a noted full name or
		// contains none of the noted strings. Example: selected "[A].[x]" gives tempList ["[A]",
		// "[A].[x]"]; then "[A].[x]" is kept, "[A].[y]" is dropped because it contains "[A]", and
		// "[B].[z]" is kept.
		if (!tempList.isEmpty()) {
			for (int i = 0; i < dimensionNameArray[len].length; ) {
				boolean isAdd = true;
				for (CharSequence temp : tempList) {
					if (dimensionNameArray[len][i].contains(temp)) {
						if (ComparatorUtils.equals(temp.toString(), dimensionNameArray[len][i])) {
							dimensionList.add(dimensionNameArray[len][i]);
						}
						isAdd = false;
					}
				}
				if (isAdd) {
					dimensionList.add(dimensionNameArray[len][i]);
				}
				i++;
			}
		} else {
			// Without any matching selection, every last-row name is offered.
			for (int i = 0; i < dimensionNameArray[len].length; i++) {
				dimensionList.add(dimensionNameArray[len][i]);
			}
		}
		// Resulting order: names from the second-to-last row down to row 1, then the chosen
		// last-row names.
		String[] dimensions = new String[dimensionList.size()];
		dimensionList.toArray(dimensions);

		JPanel centerPane = FRGUIPaneFactory.createBorderLayout_S_Pane();
		// A non-null dimensions array puts initNorthPane in XMLA mode.
		initCenterPane(centerPane, measures, dimensions);
		this.add(centerPane, BorderLayout.CENTER);
	}

	/**
	 * The FineBi filter,the parameters are FineBiCube connection and package name.
	 *
	 * @param fineBiCubeConnection FineBi connection
	 * @param packageName          package name
	 */
	public XMLAFilterPane(FineBiCubeDatabaseConnection fineBiCubeConnection, String packageName) {
		// The fields are the only name list; null dimensions selects FineBI mode, where each
		// column's type drives its operators.
		String[] filters = initAllFilters(fineBiCubeConnection, packageName);

		JPanel centerPane = FRGUIPaneFactory.createBorderLayout_S_Pane();
		initCenterPane(centerPane, filters, null);
		this.add(centerPane, BorderLayout.CENTER);
	}


	/**
	 * Reads each table object's "fields" array and returns names of the form table.field in
	 * metadata order, recording each name's field_type in typeMap. A repeated name is listed twice
	 * while typeMap keeps the later type. A JSONException is logged and the names gathered up to
	 * that point are returned.
	 */
	private String[] initAllFilters(FineBiCubeDatabaseConnection fineBiCubeConnection, String packageName) {
		List<String> allMeasureList = new ArrayList<String>();
		JSONArray filters = fineBiCubeConnection.getAllFields(packageName);
		JSONObject jsonObject;
		try {
			for (int i = 0; i < filters.length(); i++) {
				jsonObject = filters.getJSONObject(i);
				JSONArray jsonArray = jsonObject.getJSONArray("fields");
				String tableName = FineBiCubeDatabaseConnection.getEscapeName(jsonObject, "table_name");
				String measure = "";
				for (int j = 0; j < jsonArray.length(); j++) {
					jsonObject = jsonArray.getJSONObject(j);
					String fieldName = FineBiCubeDatabaseConnection.getEscapeName(jsonObject, "field_name");
					measure = tableName + "." + fieldName;
					typeMap.put(measure, jsonObject.getInt("field_type"));
					allMeasureList.add(measure);
				}
			}
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		String[] allMeasures = new String[allMeasureList.size()];
		allMeasureList.toArray(allMeasures);
		return allMeasures;
	}


	/**
	 * Puts the editors row and the Add/Modify bar on top and the condition tree with its Remove
	 * and Move buttons below. The tree exists only after iniTreeScrollPane, and
	 * checkButtonEnabledForList needs every button, so no tree node may be selected before
	 * initButtonPane has run.
	 */
	private void initCenterPane(JPanel centerPane, String[] measuresAndFilters, String[] dimensions) {
		JPanel northPane = new JPanel(FRGUIPaneFactory.createBorderLayout());
		initNorthPane(northPane, measuresAndFilters, dimensions);
		centerPane.setPreferredSize(new Dimension(585, 330));

		JPanel controlPane = FRGUIPaneFactory.createBorderLayout_S_Pane();
		controlPane.add(northPane, BorderLayout.CENTER);
		centerPane.add(controlPane, BorderLayout.NORTH);

		initControlPane(controlPane);

		JPanel previewPane = FRGUIPaneFactory.createBorderLayout_S_Pane();
		centerPane.add(previewPane, BorderLayout.CENTER);
		previewPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 0));
		previewPane.add(iniTreeScrollPane(), BorderLayout.CENTER);
		// Registered once the tree exists; selecting a node loads its condition back into the
		// editors.
		conditionsTree.addTreeSelectionListener(treeSelectionListener);

		JPanel buttonPane = FRGUIPaneFactory.createNColumnGridInnerContainer_S_Pane(1);
		previewPane.add(GUICoreUtils.createBorderPane(buttonPane, BorderLayout.NORTH), BorderLayout.EAST);
		initButtonPane(buttonPane);
	}


	/**
	 * Builds the column editor and the operator list for the chosen mode, then lays them out with
	 * the value cards.
	 */
	private void initNorthPane(JPanel northPane, String[] measures, String[] dimensions) {
		int[] allOperators = Compare.getAllOperators();
		boolean isFineBI = false;

		// Shows Integer operator codes as text via Compare.operator2String; any other value keeps
		// the default rendering.
		UIComboBoxRenderer uiComboBoxRenderer = new UIComboBoxRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof Integer) {
					setText(Compare.operator2String((Integer) value));
				}
				return this;
			}
		};

		//comboBox of condition operators
		conditionOPComboBox = new UIComboBox(new DefaultComboBoxModel());
		// XMLA mode: the key editor offers a dimension and a measure editor, and the dimension
		// operators are loaded first; uiObserverListener swaps them when the user changes editor.
		if (dimensions != null) {
			allOperators = Compare.getDimensionOperators();
			keyValueEditor = ValueEditorPaneFactory.createValueEditorPane(
					new Editor[]{new XMLANameEditor(dimensions, Inter.getLocText("FR-Designer_Dimension")),
							new XMLANameEditor(measures)});
			keyValueEditor.registerChangeListener(uiObserverListener);
			DefaultComboBoxModel opComboBoxModel = (DefaultComboBoxModel) conditionOPComboBox.getModel();
			opComboBoxModel.removeAllElements();
			for (int i = 0; i < allOperators.length; i++) {
				opComboBoxModel.addElement(new Integer(allOperators[i]));
			}
		} else {
			// FineBI mode: the operators come from the first field's type.
			// conditionOPComboBoxAction is still unset here, so this first fill switches no card;
			// the listener is wired later in setEastPane.
			nameEditor = new XMLANameEditor(measures);
			keyValueEditor = ValueEditorPaneFactory.createValueEditorPane(new Editor[]{nameEditor});
			nameEditor.addActionListener(nameEditorAction);
			String columnName = nameEditor.getColumnNameAtIndex(0);
			allOperators = getOperators(columnName);
			addOPComboBoxElement(allOperators);
			isFineBI = true;
		}
		//condition combobox
		UIComboBox firstCompare = new UIComboBox();
		UIComboBox lastCompare = new UIComboBox();
		firstCompare.setRenderer(uiComboBoxRenderer);
		lastCompare.setRenderer(uiComboBoxRenderer);
		conditionOPComboBox.setRenderer(uiComboBoxRenderer);
		//condition text box
		conditionValueEditor = createValueEditorPane();
		// Fixed widths hold the column editor at 175 and the operator combo at 80 by 20, so the
		// value card takes the rest of the row.
		keyValueEditor.setPreferredSize(new Dimension(175, keyValueEditor.getPreferredSize().height));
		conditionOPComboBox.setPreferredSize(new Dimension(80, 20));

		//column, operator and value editors in one row
		JPanel leftPane = initLeftPane(firstCompare, lastCompare, isFineBI);

		northPane.add(leftPane, BorderLayout.CENTER);
	}

	/**
	 * Keeps the operator list in step with the key editor in XMLA mode: the dimension editor is
	 * recognized by its localized name, and any other editor gets the measure operators.
	 */
	UIObserverListener uiObserverListener = new UIObserverListener() {
		@Override
		public void doChange() {
			int[] allOperators;
			if (ComparatorUtils.equals(keyValueEditor.getCurrentEditor().getName(), Inter.getLocText("FR-Designer_Dimension"))) {
				allOperators = Compare.getDimensionOperators();
			} else {
				allOperators = Compare.getMeasureOperators();
			}
			addOPComboBoxElement(allOperators);
		}
	};

	/**
	 * 初始化左边板块
	 *
	 * @param firstCompare
	 * @param lastCompare
	 * @param isFineBI
	 */
	private JPanel initLeftPane(UIComboBox firstCompare, UIComboBox lastCompare, boolean isFineBI) {
		// Value cards: stringPane wraps the text editor, numberPane has two bound combos and two
		// number editors, datePane has two date editors, and nullPane is built with no arguments.
		FineBIConditionPane stringPane = new FineBIConditionPane(conditionValueEditor);
		DefaultComboBoxModel fOpComboBoxModel = (DefaultComboBoxModel) firstCompare.getModel();
		DefaultComboBoxModel lOpComboBoxModel = (DefaultComboBoxModel) lastCompare.getModel();
		// Both bound combos get the same Compare.getFineBILessOperators() codes.
		int[] allOperators = Compare.getFineBILessOperators();
		for (int i = 0; i < allOperators.length; i++) {
			fOpComboBoxModel.addElement(new Integer(allOperators[i]));
			lOpComboBoxModel.addElement(new Integer(allOperators[i]));
		}
		FineBIConditionPane numberPane = new FineBIConditionPane(ValueEditorPaneFactory.createNumberValueEditorPane(),
				firstCompare, lastCompare, ValueEditorPaneFactory.createNumberValueEditorPane());
		FineBIConditionPane datePane = new FineBIConditionPane(ValueEditorPaneFactory.createDateValueEditorPane(),
				ValueEditorPaneFactory.createDateValueEditorPane());
		FineBIConditionPane nullPane = new FineBIConditionPane();
		FineBIConditionPane eastPane = new FineBIConditionPane();
		CardLayout eastCard = new CardLayout();
		eastPane.setLayout(eastCard);
		// FineBI mode adds all four cards, and CardLayout shows the first added, nullPane, until
		// the operator listener switches. XMLA mode has only the string card, fixed as showPane.
		if (isFineBI) {
			eastPane.add(nullPane, "nullPane");
			eastPane.add(stringPane, "stringPane");
			eastPane.add(numberPane, "numberPane");
			eastPane.add(datePane, "datePane");
			setEastPane(eastPane, eastCard, nullPane, numberPane, stringPane, datePane);
		} else {
			eastPane.add(stringPane, "stringPane");
			showPane = stringPane;
			eastCard.show(eastPane, "stringPane");
			eastPane.setVisible(true);
		}

		// Two rows by three columns: labels above the column editor, the operator combo and the
		// value card; the label above the card is blank.
		Component[][] components = new Component[][]{
				new Component[]{new UILabel(Inter.getLocText("FR-Designer_Utils-Available_Columns") + ":"),
						new UILabel(Inter.getLocText("FR-Designer_ConditionB-Operator") + ":"),
						new UILabel()},
				new Component[]{keyValueEditor, conditionOPComboBox, eastPane}
		};
		// The value pane in the last column stretches.
		double pre = TableLayout.PREFERRED;
		double[] rowSize1 = {pre, pre};
		double[] columnSize = {pre, pre, TableLayout.FILL};
		return TableLayoutHelper.createTableLayoutPane(components, rowSize1, columnSize);
	}

	/**
	 * Installs the listener that picks the value card: codes 14 and 15 show nullPane whatever the
	 * type; otherwise fieldType 0, 1 and 3 show the number, string and date cards. Any other
	 * fieldType leaves both the card and showPane as they were.
	 */
	private void setEastPane(JPanel eastPane, CardLayout eastCard, FineBIConditionPane nullPane, FineBIConditionPane numberPane,
							 FineBIConditionPane stringPane, FineBIConditionPane datePane) {
		conditionOPComboBoxAction = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Items are Integers, so their text parses back to the same code; a selection must
				// exist whenever this fires.
				int type = Integer.parseInt(conditionOPComboBox.getSelectedItem().toString());
				if (type == 14 || type == 15) {
					showPane = nullPane;
					eastCard.show(eastPane, "nullPane");
				} else {
					if (fieldType == 0) {
						showPane = numberPane;
						eastCard.show(eastPane, "numberPane");
					} else if (fieldType == 1) {
						showPane = stringPane;
						eastCard.show(eastPane, "stringPane");
					} else if (fieldType == 3) {
						showPane = datePane;
						eastCard.show(eastPane, "datePane");
					}
				}
				eastPane.setVisible(true);
			}
		};
		conditionOPComboBox.addActionListener(conditionOPComboBoxAction);
	}

	/**
	 * @param allOperators 运算符
	 */
	private void addOPComboBoxElement(int[] allOperators) {
		//condition combobox related action listener
		conditionOPComboBox.removeActionListener(conditionOPComboBoxAction);
		// Replaces the operator list. The listener is detached while clearing, since emptying the
		// model moves the selection to null and would fire it with nothing selected. It is
		// reattached before the refill, so adding the first code, which the empty model selects,
		// fires it once and shows the matching card. Removing before adding keeps it registered
		// only once.
		DefaultComboBoxModel opComboBoxModel = (DefaultComboBoxModel) conditionOPComboBox.getModel();
		opComboBoxModel.removeAllElements();
		conditionOPComboBox.addActionListener(conditionOPComboBoxAction);
		for (int i = 0; i < allOperators.length; i++) {
			opComboBoxModel.addElement(new Integer(allOperators[i]));
		}
	}

	/**
	 * Runs when the FineBI column changes: the editor's value minus one is taken as the column
	 * index, and the operator list is reloaded for that column's type.
	 */
	private ActionListener nameEditorAction = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			String columnName = nameEditor.getColumnNameAtIndex(nameEditor.getValue().intValue() - 1);
			int[] allOperators = getOperators(columnName);
			addOPComboBoxElement(allOperators);
		}
	};

	/**
	 * Looks up the column's type into fieldType, then maps 1 to string operators and 0 or 3 to
	 * Compare.getFineBIOtherOperators(); any other type falls back to string operators. A blank
	 * name keeps the previous fieldType, so with the initial 0 it yields the other operators.
	 */
	private int[] getOperators(String columnName) {
		int[] allOperators = Compare.getFineBIStringOperators();

		if (StringUtils.isNotBlank(columnName)) {
			// Shared state: the operator listener later reads this value to choose the card.
			fieldType = typeMap.get(columnName);
		}
		if (fieldType == 0) {
			allOperators = Compare.getFineBIOtherOperators();
		} else if (fieldType == 1) {
			allOperators = Compare.getFineBIStringOperators();
		} else if (fieldType == 3) {
			allOperators = Compare.getFineBIOtherOperators();
		}
		return allOperators;
	}

	/**
	 * Null in XMLA mode, where detaching or attaching it in addOPComboBoxElement does nothing; set
	 * by setEastPane in FineBI mode.
	 */
	private ActionListener conditionOPComboBoxAction;

	private ValueEditorPane createValueEditorPane() {
		return ValueEditorPaneFactory.createNoCRNoColumnValueEditorPane();
	}

	/**
	 * Right-aligned bar under the editors holding Add and Modify, with mnemonics A and M.
	 */
	private void initControlPane(JPanel controlPane) {
		JPanel addControlPane = FRGUIPaneFactory.createRightFlowInnerContainer_S_Pane();
		controlPane.add(addControlPane, BorderLayout.SOUTH);
		addControlPane.setBorder(new ModLineBorder(1));

		JPanel radioPane = FRGUIPaneFactory.createNColumnGridInnerContainer_S_Pane(3);
		addControlPane.add(radioPane);
		addControlPane.add(Box.createHorizontalStrut(4));

		addControlPane.add(Box.createHorizontalStrut(12));

		//add button
		addButton = new UIButton(Inter.getLocText("FR-Designer_Add"), BaseUtils.readIcon("com/fr/base/images/cell/control/add.png"));
		addButton.setMnemonic('A');
		addControlPane.add(addButton);
		addButton.addActionListener(addButtonAction);

		addControlPane.add(Box.createHorizontalStrut(4));

		//modify button
		modifyButton = new UIButton(Inter.getLocText("FR-Designer_Modify"), BaseUtils.readIcon("com/fr/base/images/cell/control/rename.png"));
		modifyButton.setMnemonic('M');
		addControlPane.add(modifyButton);
		modifyButton.addActionListener(modifyButtonAction);
	}
	private JScrollPane iniTreeScrollPane() {

		// The root is hidden and gets its join field in populate, so top-level conditions are its
		// children. The expansion listener records each node's expanded state so
		// expandCurrentTreeNode can restore it after every reload.
		conditionsTree = new JTree(new DefaultTreeModel(new ExpandMutableTreeNode()));
		conditionsTree.setRootVisible(false);
		conditionsTree.setCellRenderer(conditionsTreeCellRenderer);
		conditionsTree.setSelectionModel(new ContinuousTreeSelectionModel());
		conditionsTree.addTreeExpansionListener(treeExpansionListener);
		conditionsTree.setShowsRootHandles(true);

		return new JScrollPane(conditionsTree);
	}


	/**
	 * Remove starts disabled; checkButtonEnabledForList later sets all four list buttons from the
	 * selection.
	 */
	private void initButtonPane(JPanel buttonPane) {

		// remove button
		removeButton = new UIButton(Inter.getLocText("FR-Designer_Remove"));
		buttonPane.add(removeButton);
		removeButton.setIcon(BaseUtils.readIcon("com/fr/base/images/cell/control/remove.png"));
		removeButton.setEnabled(false);
		removeButton.addActionListener(removeButtonAction);

		// move up button
		moveUpButton = new UIButton(Inter.getLocText("FR-Designer_Utils-Move_Up"));
		buttonPane.add(moveUpButton);
		moveUpButton.setIcon(BaseUtils.readIcon("com/fr/design/images/control/up.png"));
		moveUpButton.addActionListener(moveUpButtonAction);

		// move down button
		moveDownButton = new UIButton(Inter.getLocText("FR-Designer_Utils-Move_Down"));
		buttonPane.add(moveDownButton);
		moveDownButton.setIcon(BaseUtils.readIcon("com/fr/design/images/control/down.png"));
		moveDownButton.addActionListener(moveDownButtonAction);
	}

	/**
	 * Disables every list button, then enables Modify and Remove for any selection, Move Up only
	 * when the node has a previous sibling and Move Down only when it has a next one.
	 */
	private void checkButtonEnabledForList() {

		modifyButton.setEnabled(false);
		removeButton.setEnabled(false);
		moveUpButton.setEnabled(false);
		moveDownButton.setEnabled(false);

		TreePath selectedTreePath = conditionsTree.getSelectionPath();

		if (selectedTreePath != null) {
			modifyButton.setEnabled(true);
			removeButton.setEnabled(true);

			ExpandMutableTreeNode selectedTreeNode = (ExpandMutableTreeNode) selectedTreePath.getLastPathComponent();
			DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode) selectedTreeNode.getParent();

			if (parentTreeNode.getChildBefore(selectedTreeNode) != null) {
				moveUpButton.setEnabled(true);
			}
			if (parentTreeNode.getChildAfter(selectedTreeNode) != null) {
				moveDownButton.setEnabled(true);
			}
		}

	}

	/**
	 * Refreshes the buttons, then loads the selected node into the editors: its join sets the AND
	 * or OR radio, and its field fills the column editor, the operator combo and the current value
	 * card.
	 */
	private TreeSelectionListener treeSelectionListener = new TreeSelectionListener() {

		@Override
		public void valueChanged(TreeSelectionEvent evt) {
			checkButtonEnabledForList();
			TreePath selectedTreePath = conditionsTree.getSelectionPath();
			if (selectedTreePath == null) {
				return;
			}

			ExpandMutableTreeNode selectedTreeNode = (ExpandMutableTreeNode) selectedTreePath.getLastPathComponent();
			Object userObject = selectedTreeNode.getUserObject();
			if (userObject instanceof XMLAJoinField) {
				XMLAJoinField joinField = (XMLAJoinField) userObject;

				int join = joinField.getJoin();
				if (join == XMLAJoinField.AND) {
					andRadioButton.setSelected(true);
				} else {
					orRadioButton.setSelected(true);
				}

				XMLATreeNodeField liteField = joinField.getField();
				if (liteField != null) {
					keyValueEditor.populate(liteField.getFirstEditValue(), liteField.getValueEditName());
					// The operator is set before showPane.populate so that, in FineBI mode, the
					// card listener can first switch showPane to the card for that operator.
					conditionOPComboBox.setSelectedItem(liteField.getFirstCompare());
					showPane.populate(liteField);
				}
			}
		}
	};



	/**
	 * add JCondition
	 */
	private ActionListener addButtonAction = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			// Builds a condition from the editors, joined by AND, and adds it as the last sibling
			// of the selected node, or as a top-level condition when nothing is selected. An equal
			// join field already under that parent is rejected with a message.
			XMLATreeNodeField allCondition = getAllCondition();
			XMLAJoinField newJoinField = new XMLAJoinField(XMLAJoinField.AND, allCondition);
			ExpandMutableTreeNode parentTreeNode = getParentTreeNode();
			boolean result = isExistedInParentTreeNode(parentTreeNode, newJoinField);
			if (result) {
				JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(XMLAFilterPane.this),
						Inter.getLocText("BindColumn-This_Condition_has_been_existed"));
				return;
			}

			ExpandMutableTreeNode newJionConditionTreeNode = new ExpandMutableTreeNode(newJoinField);
			parentTreeNode.add(newJionConditionTreeNode);
			// Reloading collapses the subtree, so the stored expansion is reapplied before the new
			// node is selected.
			DefaultTreeModel defaultTreeModel = (DefaultTreeModel) conditionsTree.getModel();
			defaultTreeModel.reload(parentTreeNode);
			parentTreeNode.expandCurrentTreeNode(conditionsTree);
			conditionsTree.setSelectionPath(GUICoreUtils.getTreePath(newJionConditionTreeNode));

			checkButtonEnabledForList();
		}
	};

	/**
	 * Starts from the value card's result, or an empty field when no card is chosen yet, then sets
	 * on it the key editor's name, the second element of its update(true) array and the selected
	 * operator code.
	 */
	private XMLATreeNodeField getAllCondition() {
		boolean isXMLA = true;
		Object[] keyValue = (Object[]) keyValueEditor.update(isXMLA);
		String editorName = keyValueEditor.getCurrentEditor().getName();
		Compare.operator2String((Integer) conditionOPComboBox.getSelectedItem());
		XMLATreeNodeField conditionValue = new XMLATreeNodeField();
		if (showPane != null) {
			conditionValue = showPane.update();
		}
		conditionValue.setValueEditName(editorName);
		conditionValue.setFirstEditValue(keyValue[1]);
		conditionValue.setFirstCompare((Integer) conditionOPComboBox.getSelectedItem());
		return conditionValue;
	}


	private ActionListener modifyButtonAction = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			modify();
		}
	};

	/**
	 * Overwrites the selected node's condition with the current editor contents; its join is kept.
	 * Only leaf conditions are replaced; a group keeps its children. update() calls this, so the
	 * selected leaf is saved on every update.
	 */
	protected void modify() {
		// Every node is built with an XMLAJoinField by Add or populate, so the cast holds; with no
		// selection nothing is saved.
		TreePath selectedTreePath = conditionsTree.getSelectionPath();
		if (selectedTreePath != null) {
			ExpandMutableTreeNode selectedTreeNode = (ExpandMutableTreeNode) selectedTreePath.getLastPathComponent();
			XMLAJoinField oldJoinField = (XMLAJoinField) selectedTreeNode.getUserObject();
			XMLATreeNodeField oldLiteField = oldJoinField.getField();
			if (oldLiteField != null && oldLiteField.isNode()) {
				XMLATreeNodeField liteField = getAllCondition();
				oldJoinField.setField(liteField);
			}

			// Reloading the parent repaints the changed text, after which the stored expansion and
			// the selection are restored.
			DefaultTreeModel defaultTreeModel = (DefaultTreeModel) conditionsTree.getModel();
			ExpandMutableTreeNode parentTreeNode = (ExpandMutableTreeNode) selectedTreeNode.getParent();
			defaultTreeModel.reload(parentTreeNode);
			parentTreeNode.expandCurrentTreeNode(conditionsTree);

			conditionsTree.setSelectionPath(GUICoreUtils.getTreePath(selectedTreeNode));
		}
	}

	private ActionListener removeButtonAction = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			// Asks for confirmation once, then removes every selected node, last path first. After
			// each removal the selection moves to the next sibling, else the previous one, else
			// the parent, and never to the hidden root.
			TreePath selectedTreePath = conditionsTree.getSelectionPath();
			if (selectedTreePath == null) {
				return;
			}
			int returnVal = JOptionPane.showConfirmDialog(
					SwingUtilities.getWindowAncestor(XMLAFilterPane.this),
					Inter.getLocText("Utils-Are_you_sure_to_remove_the_selected_item") + "?",
					Inter.getLocText("FR-Designer_Remove"),
					JOptionPane.OK_CANCEL_OPTION);

			if (returnVal != JOptionPane.OK_OPTION) {
				return;
			}
			DefaultTreeModel treeModel = (DefaultTreeModel) conditionsTree.getModel();
			TreePath[] selectedTreePaths = conditionsTree.getSelectionPaths();
			for (int i = selectedTreePaths.length - 1; i >= 0; i--) {
				ExpandMutableTreeNode selectedTreeNode = (ExpandMutableTreeNode) selectedTreePaths[i].getLastPathComponent();
				ExpandMutableTreeNode parentTreeNode = (ExpandMutableTreeNode) selectedTreeNode.getParent();
				ExpandMutableTreeNode nextSelectTreeNode;
				if (parentTreeNode.getChildAfter(selectedTreeNode) != null) {
					nextSelectTreeNode = (ExpandMutableTreeNode) parentTreeNode.getChildAfter(selectedTreeNode);
				} else if (parentTreeNode.getChildBefore(selectedTreeNode) != null) {
					nextSelectTreeNode = (ExpandMutableTreeNode) parentTreeNode.getChildBefore(selectedTreeNode);
				} else {
					nextSelectTreeNode = parentTreeNode;
				}

				parentTreeNode.remove(selectedTreeNode);

				if (!ComparatorUtils.equals(nextSelectTreeNode, treeModel.getRoot())) {
					conditionsTree.setSelectionPath(GUICoreUtils.getTreePath(nextSelectTreeNode));
				}

				// The selection is set again after the reload and re-expansion, since the reload
				// replaces the parent's displayed subtree.
				treeModel.reload(parentTreeNode);
				parentTreeNode.expandCurrentTreeNode(conditionsTree);

				if (!ComparatorUtils.equals(nextSelectTreeNode, treeModel.getRoot())) {
					conditionsTree.setSelectionPath(GUICoreUtils.getTreePath(nextSelectTreeNode));
				}
			}
			checkButtonEnabledForList();
		}
	};

	private ActionListener moveUpButtonAction = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			TreePath selectedTreePath = conditionsTree.getSelectionPath();
			if (selectedTreePath == null) {
				return;
			}
			ExpandMutableTreeNode selectedTreeNode = (ExpandMutableTreeNode) selectedTreePath.getLastPathComponent();
			ExpandMutableTreeNode parentTreeNode = (ExpandMutableTreeNode) selectedTreeNode.getParent();
			// Swaps the selected node with the sibling just above it, passing the upper node first
			// as swapNodesOfConditionTree requires.
			if (parentTreeNode.getChildBefore(selectedTreeNode) != null) {
				swapNodesOfConditionTree(parentTreeNode, (ExpandMutableTreeNode) parentTreeNode.getChildBefore(selectedTreeNode), selectedTreeNode, MOVE_UP);
			}
		}
	};

	private ActionListener moveDownButtonAction = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			TreePath selectedTreePath = conditionsTree.getSelectionPath();
			if (selectedTreePath == null) {
				return;
			}
			ExpandMutableTreeNode selectedTreeNode = (ExpandMutableTreeNode) selectedTreePath.getLastPathComponent();
			ExpandMutableTreeNode parentTreeNode = (ExpandMutableTreeNode) selectedTreeNode.getParent();
			// Passes the selected node first and its next sibling second, again upper then lower.
			if (parentTreeNode.getChildAfter(selectedTreeNode) != null) {
				swapNodesOfConditionTree(parentTreeNode, selectedTreeNode, (ExpandMutableTreeNode) parentTreeNode.getChildAfter(selectedTreeNode), MOVE_DOWN);
			}
		}
	};

	protected void swapNodesOfConditionTree(ExpandMutableTreeNode parentTreeNode, ExpandMutableTreeNode firstSelectTreeNode,
											ExpandMutableTreeNode secondTreeNode, int type) {
		// Precondition: secondTreeNode directly follows firstSelectTreeNode under parentTreeNode.
		// Both are removed and reinserted at the upper one's index, the second one last, which
		// pushes the first down one place. Example: children [a, b, c] with a and b become [c],
		// then [a, c], then [b, a, c].
		int nextIndex = parentTreeNode.getIndex(firstSelectTreeNode);
		parentTreeNode.remove(firstSelectTreeNode);
		parentTreeNode.remove(secondTreeNode);
		parentTreeNode.insert(firstSelectTreeNode, nextIndex);
		parentTreeNode.insert(secondTreeNode, nextIndex);

		DefaultTreeModel treeModel = (DefaultTreeModel) conditionsTree.getModel();
		treeModel.reload(parentTreeNode);
		parentTreeNode.expandCurrentTreeNode(conditionsTree);
		// The selection follows the node the user moved: the lower one after a move up, the upper
		// one after a move down.
		if (type == MOVE_UP) {
			conditionsTree.setSelectionPath(GUICoreUtils.getTreePath(secondTreeNode));
		} else if (type == MOVE_DOWN) {
			conditionsTree.setSelectionPath(GUICoreUtils.getTreePath(firstSelectTreeNode));
		}
		checkButtonEnabledForList();
	}

	/**
	 * Mirrors the JTree's expand and collapse into each ExpandMutableTreeNode, which
	 * expandCurrentTreeNode reads after each reload.
	 */
	TreeExpansionListener treeExpansionListener = new TreeExpansionListener() {

		@Override
		public void treeExpanded(TreeExpansionEvent event) {
			TreePath selectedTreePath = event.getPath();
			if (selectedTreePath == null) {
				return;
			}
			ExpandMutableTreeNode selectedTreeNode = (ExpandMutableTreeNode) selectedTreePath.getLastPathComponent();
			selectedTreeNode.setExpanded(true);
		}

		@Override
		public void treeCollapsed(TreeExpansionEvent event) {
			TreePath selectedTreePath = event.getPath();
			if (selectedTreePath == null) {
				return;
			}
			ExpandMutableTreeNode selectedTreeNode = (ExpandMutableTreeNode) selectedTreePath.getLastPathComponent();
			selectedTreeNode.setExpanded(false);
		}
	};

	// compose describing text
	private DefaultTreeCellRenderer conditionsTreeCellRenderer = new DefaultTreeCellRenderer() {
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// Runs for every painted row. It shows "AND " or "OR " before every node except a
			// first child, followed by the field's own text, with no icon; the join of a first
			// child is stored but not shown.
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

			DefaultMutableTreeNode currentTreeNode = (DefaultMutableTreeNode) value;
			// Side effect on the model: painting keeps each group's XMLAListField in step with its
			// children, so a group's text reflects moves and removals.
			adjustParentListCondition(currentTreeNode);

			DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode) currentTreeNode.getParent();

			setIcon(null);

			XMLAJoinField joinField = (XMLAJoinField) currentTreeNode.getUserObject();
			StringBuilder sBuf = new StringBuilder();

			XMLATreeNodeField liteField = joinField.getField();
			if (parentTreeNode != null && parentTreeNode.getFirstChild() != currentTreeNode) {
				if (joinField.getJoin() == XMLAJoinField.AND) {
					sBuf.append(ANDWITHSPACE);
				} else {
					sBuf.append(ORWITHSPACE);
				}
			}

			if (liteField != null) {
				sBuf.append(liteField.toString());
			}
			setText(sBuf.toString());
			return this;
		}
	};

	/**
	 * For a node whose field is a group (not isNode), clears its XMLAListField and refills it with
	 * the join fields of its direct children in tree order. Leaf fields are left alone, and nested
	 * groups are not visited here, which is why update walks the whole tree.
	 */
	private void adjustParentListCondition(DefaultMutableTreeNode currentTreeNode) {
		DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode) currentTreeNode.getParent();
		Object userObj = currentTreeNode.getUserObject();
		if (userObj instanceof XMLAJoinField) {
			StringBuilder sBuf = new StringBuilder();
			XMLAJoinField joinField = (XMLAJoinField) userObj;
			XMLATreeNodeField liteField = joinField.getField();
			if (parentTreeNode != null && parentTreeNode.getFirstChild() != currentTreeNode) {
				if (joinField.getJoin() == XMLAJoinField.AND) {
					sBuf.append(ANDWITHSPACE);
				} else {
					sBuf.append(ORWITHSPACE);
				}
			}
			if (liteField != null && !liteField.isNode()) {
				XMLAListField listField = (XMLAListField) liteField;
				listField.clearJoinFields();
				int childCount = currentTreeNode.getChildCount();
				Object tmpUserObject;
				for (int i = 0; i < childCount; i++) {
					tmpUserObject = ((DefaultMutableTreeNode) currentTreeNode.getChildAt(i)).getUserObject();
					if (tmpUserObject instanceof XMLAJoinField) {
						listField.addJoinField((XMLAJoinField) tmpUserObject);
					}
				}
			}
		}

	}

	/**
	 * Compares with ComparatorUtils.equals against direct children only, so the same condition may
	 * still appear under another group. A null parent counts as no duplicate.
	 */
	private boolean isExistedInParentTreeNode(ExpandMutableTreeNode parentTreeNode, XMLAJoinField newJoinCondition) {
		if (parentTreeNode == null) {
			return false;
		}
		for (int i = 0; i < parentTreeNode.getChildCount(); i++) {
			ExpandMutableTreeNode tempTreeNode = (ExpandMutableTreeNode) parentTreeNode.getChildAt(i);
			Object tempObject = tempTreeNode.getUserObject();
			if (tempObject instanceof XMLAJoinField) {
				XMLAJoinField tempJoinCondition = (XMLAJoinField) tempObject;
				if (ComparatorUtils.equals(tempJoinCondition, newJoinCondition)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Nothing selected means the hidden root; otherwise the selected node's parent, making a new
	 * condition the selection's sibling rather than its child.
	 */
	private ExpandMutableTreeNode getParentTreeNode() {
		DefaultTreeModel defaultTreeModel = (DefaultTreeModel) conditionsTree.getModel();
		TreePath selectedTreePath = conditionsTree.getSelectionPath();
		ExpandMutableTreeNode parentTreeNode;
		if (selectedTreePath == null) {
			parentTreeNode = (ExpandMutableTreeNode) defaultTreeModel.getRoot();
		} else {
			parentTreeNode = (ExpandMutableTreeNode) ((ExpandMutableTreeNode) selectedTreePath.getLastPathComponent()).getParent();
		}
		return parentTreeNode;
	}

	protected String title4PopupWindow() {
		return Inter.getLocText("FR-Designer_Filter_Conditions");
	}

	public void populate(XMLATreeNodeField liteField) {
		// Resets the tree to a root holding an AND join over an empty XMLAListField, which update
		// later refills and returns. A group field becomes one node per join field, nested to any
		// depth; a single field is wrapped in an AND join as the only child; null leaves the tree
		// empty.
		DefaultTreeModel defaultTreeModel = (DefaultTreeModel) conditionsTree.getModel();
		ExpandMutableTreeNode rootTreeNode = (ExpandMutableTreeNode) defaultTreeModel.getRoot();
		rootTreeNode.setUserObject(new XMLAJoinField(XMLAJoinField.AND, new XMLAListField()));
		rootTreeNode.removeAllChildren();

		if (liteField != null && !liteField.isNode()) {
			XMLAListField listField = (XMLAListField) liteField;
			int joinConditionCount = listField.getJoinFieldCount();
			for (int i = 0; i < joinConditionCount; i++) {
				addLiteFieldToListField(rootTreeNode, listField.getJoinField(i));
			}
		} else if (needDoWithField(liteField)) {
			ExpandMutableTreeNode newTreeNode = new ExpandMutableTreeNode(new XMLAJoinField(XMLAJoinField.AND, liteField));
			rootTreeNode.add(newTreeNode);
		}
		defaultTreeModel.reload(rootTreeNode);
		rootTreeNode.expandCurrentTreeNode(conditionsTree);
		// Selecting the first row fires the selection listener, which loads that condition into
		// the editors.
		if (conditionsTree.getRowCount() > 0) {
			conditionsTree.setSelectionRow(0);
		}
		checkButtonEnabledForList();
	}

	/**
	 * Hook deciding whether a lone non-group field is shown; here only null is skipped.
	 */
	protected boolean needDoWithField(XMLATreeNodeField liteField) {
		if (liteField != null) {
			return true;
		}
		return false;
	}

	// (x or y) and (z or w)
	private void addLiteFieldToListField(ExpandMutableTreeNode parentTreeNode, XMLAJoinField joinField) {
		// Children mirror a group's join fields in the same order, recursing into groups nested
		// inside groups.
		ExpandMutableTreeNode newTreeNode = new ExpandMutableTreeNode(joinField);
		parentTreeNode.add(newTreeNode);
		XMLATreeNodeField liteField = joinField.getField();
		if (liteField != null && !liteField.isNode()) {
			XMLAListField listField = (XMLAListField) liteField;
			int joinConditionCount = listField.getJoinFieldCount();
			for (int i = 0; i < joinConditionCount; i++) {
				addLiteFieldToListField(newTreeNode, listField.getJoinField(i));
			}
		}
	}

	public XMLATreeNodeField update() {
		// Saves pending editor changes into the selected leaf before reading the tree.
		modify();

		DefaultTreeModel defaultTreeModel = (DefaultTreeModel) conditionsTree.getModel();
		ExpandMutableTreeNode rootTreeNode = (ExpandMutableTreeNode) defaultTreeModel.getRoot();
		int childCount = rootTreeNode.getChildCount();
		// With no conditions it returns XMLATreeNodeField.EMPTY; with one top-level condition it
		// returns that condition's field, dropping its join.
		if (childCount == 0) {
			return XMLATreeNodeField.EMPTY;
		} else if (childCount == 1) {
			XMLAJoinField joinField = (XMLAJoinField) ((ExpandMutableTreeNode) rootTreeNode.getChildAt(0)).getUserObject();
			return joinField.getField();
		} else {
			// With more, a post-order depth-first walk rebuilds every group's list from its
			// children, inner groups before outer ones, and the root's list field is returned.
			Enumeration depthEnumeration = rootTreeNode.depthFirstEnumeration();
			while (depthEnumeration.hasMoreElements()) {
				adjustParentListCondition((ExpandMutableTreeNode) depthEnumeration.nextElement());
			}
			XMLAJoinField joinField = (XMLAJoinField) rootTreeNode.getUserObject();
			return joinField.getField();
		}
	}

}
