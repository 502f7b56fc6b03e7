/*
 * Edits an SAPTransfer: the SAP table data to import from, the target database table to export to,
 * a submit type, and a table of rows that map an import value to an export column, with a key
 * flag. populateBean copies a transfer into the widgets and the KVModel rows, and updateBean
 * builds a new SAPTransfer from them. The value column opens a dialog around a ValueEditorPane.
 * Its first editor picks a data column: it places the selected SAP table data into a scratch
 * WorkBook so that DSColumnPane can list that data's columns. The export column choices come from
 * targetpane's current column names. They are refreshed when the table gains focus and when the
 * user confirms Refresh.
 */
package com.fr.design.plugin.sap;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.TableDataSource;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.sap.SAPTableData;
import com.fr.data.impl.sap.SAPTransfer;
import com.fr.data.impl.sap.SAPTransferColumnConfig;
import com.fr.design.beans.BasicBeanPane;
import com.fr.design.data.DesignTableDataManager;
import com.fr.design.data.datapane.DataBaseItems;
import com.fr.design.data.datapane.VerticalChoosePane;
import com.fr.design.data.tabledata.wrapper.TableDataWrapper;
import com.fr.design.dialog.BasicDialog;
import com.fr.design.dialog.DialogActionAdapter;
import com.fr.design.dscolumn.DSColumnPane;
import com.fr.design.editor.ValueEditorPane;
import com.fr.design.editor.editor.BooleanEditor;
import com.fr.design.editor.editor.DateEditor;
import com.fr.design.editor.editor.DoubleEditor;
import com.fr.design.editor.editor.Editor;
import com.fr.design.editor.editor.FormulaEditor;
import com.fr.design.editor.editor.IntegerEditor;
import com.fr.design.editor.editor.TextEditor;
import com.fr.design.gui.ibutton.UIButton;
import com.fr.design.gui.icombobox.UIComboBox;
import com.fr.design.gui.icombobox.UIComboBoxRenderer;
import com.fr.design.gui.ilable.UILabel;
import com.fr.design.gui.itableeditorpane.UITableEditAction;
import com.fr.design.gui.itextfield.UITextField;
import com.fr.design.layout.FRGUIPaneFactory;
import com.fr.design.layout.TableLayout;
import com.fr.design.layout.TableLayoutHelper;
import com.fr.design.mainframe.DesignerContext;
import com.fr.design.scrollruler.ModLineBorder;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.Inter;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class SAPTransferPane extends BasicBeanPane<SAPTransfer> {

    /**
     * Chooses the export database, schema and table; its currentColumnNames also feeds the export
     * column combo box and the Refresh action.
     */
    VerticalChoosePane targetpane;
    /**
     * Lists the SAP table data of the template that was being edited when this pane was built; its
     * selected item supplies both the saved name and the data handed to DSColumnPane.
     */
    GlobalSAPTableDataComboBox sapbox;
    /**
     * Always built on a KVModel, so the casts of getModel() to KVModel elsewhere hold.
     */
    private IVCTable ivctable;

    /**
     * One combo box shared by every cell of the export column; refreshColumnsComboBox refills its
     * model.
     */
    private UIComboBox columnsComboBox;
    /**
     * Its selected index is stored as the submit type, so the order of TYPES is part of the saved
     * format.
     */
    private UIComboBox typeCombobox;

    /**
     * Created in initJTableColumn and shared by every SAPColumnEditor, which repopulates it each
     * time its dialog opens.
     */
    private DSColumnPane dsColumnPane;
    /**
     * Set from the sapbox selection each time a data column dialog opens; it keeps its last value
     * when nothing is selected.
     */
    private SAPTableData currentData;

    /**
     * Column Value Editor
     */
    private class ColumnValueEditor extends AbstractCellEditor implements TableCellEditor {

        /**
         * Shown in the cell while editing; pressing it reopens the value dialog.
         */
        private UILabel textLabel = new UILabel();

        private ValuePane vPane;
        /**
         * One dialog per editor, created in the constructor and reused for every cell it edits.
         */
        private BasicDialog vPaneDLG;

        /**
         * OK stops editing, so JTable reads getCellEditorValue and stores the ValuePane result;
         * Cancel discards the edit and keeps the old cell value.
         */
        private ColumnValueEditor() {
            textLabel.addMouseListener(new MouseAdapter()
            {
                public void mousePressed( MouseEvent e )
                {
                    vPaneDLG.setVisible(true);
                }
            });

            vPane = new ValuePane();
            vPaneDLG = vPane.showSmallWindow(
                    DesignerContext.getDesignerFrame(), new DialogActionAdapter()
            {
                public void doOk()
                {
                    fireEditingStopped();
                }

                public void doCancel()
                {
                    fireEditingCanceled();
                }
            });
        }

        /**
         * Mouse events start editing only on a double click (click count 2 or more); any other
         * event, such as a key press, starts it at once.
         */
        public boolean isCellEditable(EventObject anEvent)
        {
            // only double click
            if(anEvent instanceof MouseEvent)
            {
                if(((MouseEvent)anEvent).getClickCount() >= 2)
                {
                    return true;
                }
                return false;
            }

            return true;
        }

        /**
         * Loads the cell's wrapped object into the ValuePane and shows its text, or an empty label
         * for null; a value that is not a ColumnValue leaves the label and the pane as the
         * previous edit left them.
         */
        public Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean isSelected, int row, int column) {
            if(value instanceof ColumnValue) {
                vPane.populateBean(((ColumnValue) value).obj);
                if (((ColumnValue) value).obj!=null) {
                    textLabel.setText(((ColumnValue) value).obj.toString());
                } else {
                    textLabel.setText("");
                }
            }

            return textLabel;
        }

        public Object getCellEditorValue() {
            // Always wraps the editor result, even null, in a new ColumnValue, which is the type
            // KVModel.setValueAt accepts for column 1.
            return new ColumnValue(vPane.updateBean());
        }

    }

    /**
     * Value editor for a DSColumn: a read-only text field shows the chosen column, and the Set
     * button opens DSColumnPane to choose one from the selected SAP table data.
     */
    private class SAPColumnEditor extends Editor<DSColumn> {

        private UITextField text;

        private DSColumn column = null;
        private TemplateCellElement cell = null;

        public SAPColumnEditor() {

            this.setName(Inter.getLocText("DataColumn"));
            this.setLayout(FRGUIPaneFactory.createBorderLayout());

            text = new UITextField();
            this.add(text, BorderLayout.CENTER);
            text.setEditable(false);
            text.setEnabled(false);

            UIButton button = new UIButton(Inter.getLocText("Set"));
            button.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The dialog is obtained before populate runs, and a new OK listener is added
                    // to it on every click of Set.
                    final BasicDialog dialog = dsColumnPane.showWindow(SwingUtilities.getWindowAncestor(SAPTransferPane.this));

                    // A fresh cell holds the current column so that DSColumnPane opens showing it.
                    cell = new DefaultTemplateCellElement();
                    cell.setValue(column);
                    // The scratch source is emptied and then given only the selected SAP table
                    // data under its own name, so DSColumnPane sees at most that one data set;
                    // with nothing selected it sees none.
                    empty_source.clearAllTableData();

                    TableDataWrapper wapper = sapbox.getSelectedItem();
                    if (wapper != null) {
                        currentData = (SAPTableData) wapper.getTableData();
                        empty_source.putTableData(wapper.getTableDataName(), currentData);
                    }

                    // A failed populate is only logged; the dialog still opens.
                    try {
                        dsColumnPane.populate(empty_source, cell);
                    } catch (Exception e1) {
                        FRContext.getLogger().error(e1.getMessage(), e1);
                    }

                    dialog.addDialogActionListener(new DialogActionAdapter() {

                        public void doOk() {
                            // On OK the chosen column is read back from the cell that DSColumnPane
                            // returns and is shown in the text field.
                            column = (DSColumn) dsColumnPane.update().getValue();
                            showText();
                        }
                    });
                    dialog.setVisible(true);
                }
            });
            button.setPreferredSize(new Dimension(45, 20));
            this.add(button, BorderLayout.EAST);
        }

        /**
         * Only a non-null DSColumn is accepted.
         */
        public boolean accept(Object object) {
            if (object != null && (object instanceof DSColumn)) {
                return true;
            } else {
                return false;
            }
        }

        public DSColumn getValue() {

            return column;
        }

        public void setValue(DSColumn value) {
            this.column = value;
            showText();
        }

        public String getIconName() {

            return "ds_column";
        }

        /**
         * Shows the column's text after its first '.', for example "ds1.NAME" becomes "NAME"; with
         * no dot, indexOf gives -1, so substring(0) keeps the whole text.
         */
        private void showText() {
            if (column != null) {
            	String t = column.toString();
                text.setText(t.substring(t.indexOf('.')+1));
            } else {
                text.setText(null);
            }

        }
    }

    /**
     * A WorkBook used only as a TableDataSource holder to pass the selected SAP table data to
     * DSColumnPane.
     */
    private TableDataSource empty_source = new WorkBook();

    /**
     * The index into this array is the stored submit type: 0 insert, 1 smart, 2 update and 3
     * delete.
     */
    private static final String[] TYPES = new String[]{Inter.getLocText(new String[]{"Insert","Submit"}),
            Inter.getLocText(new String[]{"Smart","Submit"}),
            Inter.getLocText(new String[]{"Update","Submit"}),
            Inter.getLocText(new String[]{"Delete","Submit"})};

    public SAPTransferPane() {
        this.setLayout(FRGUIPaneFactory.createBorderLayout());

        JPanel northPane = new JPanel();
        northPane.setLayout(new BoxLayout(northPane, BoxLayout.Y_AXIS));
        this.add(northPane, BorderLayout.NORTH);

        // Layout sizes for label/field rows: preferred width for the label and fill for the field;
        // the type row reuses them.
        double p = TableLayout.PREFERRED;
        double f = TableLayout.FILL;
        double[] columnSize = {p,f};
        double[] rowSize = {p};
        sapbox = new GlobalSAPTableDataComboBox(DesignTableDataManager.getEditingTableDataSource(), "");
        UILabel l = new UILabel("SAP" + Inter.getLocText("DS-TableData")+":", UILabel.RIGHT);
        l.setPreferredSize(new Dimension(100, 20));
        Component[][] components = new Component[][]{
                new Component[]{l, sapbox}
        };
        JPanel sappane = TableLayoutHelper.createTableLayoutPane(components, rowSize, columnSize);
        sappane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(new ModLineBorder(1),Inter.getLocText("Import")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        northPane.add(sappane);

        targetpane = new VerticalChoosePane(null, 100);
        targetpane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(new ModLineBorder(1),Inter.getLocText("Export")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        northPane.add(targetpane);

        // initJTableColumn must run after the table exists because it configures the table's three
        // columns and creates dsColumnPane.
        ivctable = new IVCTable();
        ivctable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        ivctable.setPreferredScrollableViewportSize(new Dimension(280, 180));
        ivctable.setShowHorizontalLines(true);
        initJTableColumn();

        JPanel npane = new JPanel();
        npane.setLayout(FRGUIPaneFactory.createBorderLayout());
        typeCombobox = new UIComboBox(TYPES);
        components = new Component[][]{{
                new UILabel(Inter.getLocText(new String[]{"Choose","Type"})+":"), typeCombobox
        }};
        JPanel typepane = TableLayoutHelper.createTableLayoutPane(components, rowSize, columnSize);
        npane.add(typepane, BorderLayout.WEST);

        UITableEditAction[] actions = new UITableEditAction[]{
                new AddAction(),
                new DeleteAction(),
                new RefreshAction()
        };

        JPanel actionPane = new JPanel();
        actionPane.setLayout(new GridLayout(1, actions.length, 3, 3));
        // Each action becomes an icon-only toolbar button whose tooltip is the action name.
        for (int i = 0; i < actions.length; i++) {
            UIButton newButton = new UIButton(actions[i]);
            newButton.set4ToolbarButton();
            newButton.setMargin(new Insets(0, 0, 0, 0));
            newButton.setText("");
            newButton.setToolTipText(actions[i].getName());
            newButton.setBorder(null);
            newButton.setMargin(null);
            newButton.setOpaque(false);
            actionPane.add(newButton);
        }
        npane.add(actionPane, BorderLayout.EAST);

        JPanel centerPane = new JPanel();
        centerPane.setLayout(FRGUIPaneFactory.createBorderLayout());
        centerPane.add(npane, BorderLayout.NORTH);
        centerPane.add(new JScrollPane(ivctable), BorderLayout.CENTER);

        centerPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(new ModLineBorder(1),Inter.getLocText("SAP-Transfer_type_relation_setting")), BorderFactory.createEmptyBorder(5, 0, 0, 0)));
        this.add(centerPane, BorderLayout.CENTER);

        // Refreshing on every focus gain lets the export column list follow changes to the target
        // table made in targetpane.
        ivctable.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                refreshColumnsComboBox();
                refreshSAPColumnComboBox();
            }
        });
    }

    protected String title4PopupWindow() {
        return "Transfer";
    }

    /**
     * Copies the transfer into the widgets and rebuilds every table row from its column configs in
     * order, then fires one table change after all rows are added.
     */
    public void populateBean(SAPTransfer ob) {
        sapbox.setSelectedTableDataByName(ob.getSAPTableDataName());

        // With no export table, both the schema and the table name passed to targetpane are null.
        targetpane.populateBean(new DataBaseItems(ob.getExportDataBaseName(), ob.getExportTable()==null? null:ob.getExportTable().getSchema(), ob.getExportTable()==null? null:ob.getExportTable().getName()));

        // The stored submit type is used directly as a combo index, so it must match a position in
        // TYPES.
        typeCombobox.setSelectedIndex(ob.getSubmitType());

        KVModel model = (KVModel)ivctable.getModel();
        model.removeAllValue();
        for (int i = 0; i < ob.getColumnConfigCount(); i++) {
            SAPTransferColumnConfig config = ob.getColumnConfig(i);
            // Each config becomes one row: key flag, import value wrapped in ColumnValue, and
            // export column name wrapped in ColumnName.
            model.addValue(new IVC(config.isKey(), new ColumnValue(config.getValue()), new ColumnName(config.getColumnName())));
        }
        model.fireTableDataChanged();

    }

    /**
     * Always builds a new SAPTransfer, with one column config per table row in row order; a Table
     * is created even when the schema and table names are null.
     */
    public SAPTransfer updateBean() {
        SAPTransfer transfer = new SAPTransfer();

        // With no SAP table data selected, the stored name is null.
        transfer.setSAPTableDataName(sapbox.getSelectedItem() == null ? null : sapbox.getSelectedItem().getTableDataName());
        DataBaseItems items = targetpane.updateBean();
        transfer.setExportDataBaseName(items.getDatabaseName());
        transfer.setExportTable( new Table(items.getSchemaName(), items.getTableName()));
        transfer.setSubmitType(typeCombobox.getSelectedIndex());

        KVModel model = (KVModel)ivctable.getModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            IVC ivc = model.getValue(i);
            transfer.addColumnConfig(new SAPTransferColumnConfig(ivc.isKey, ivc.value.obj, ivc.name.name));
        }

        return transfer;
    }

    private class RefreshAction extends UITableEditAction {

        public RefreshAction() {
            this.setName("Refresh");
            this.setSmallIcon(BaseUtils.readIcon("/com/fr/design/images/control/refresh.png"));
        }

        /**
         * After confirmation, replaces every row with one row per current export column, each with
         * an empty value and not a key, and then selects the first row if any rows exist.
         */
        public void actionPerformed(ActionEvent e) {

            int returnVal = JOptionPane.showConfirmDialog(
                    SwingUtilities.getWindowAncestor(SAPTransferPane.this),
                    Inter.getLocText("Utils-Are_you_sure_to_refresh_all") + "?",
                    Inter.getLocText("Refresh"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (returnVal == JOptionPane.OK_OPTION) {
                KVModel model = (KVModel)ivctable.getModel();
                model.removeAllValue();

                ColumnName[] cs = currentColumnNames();
                for (int i = 0; i < cs.length; i++) {
                    model.addValue(new IVC(false, new ColumnValue(""), cs[i]));
                }
                model.fireTableDataChanged();

                if (model.getRowCount()>0) {
                    ivctable.getSelectionModel().setSelectionInterval(0, 0);
                }
            } else {
                return;
            }

        }

        public void checkEnabled() {

        }
    }

    private class AddAction extends UITableEditAction {

        public AddAction() {
            this.setName("Add");
            this.setSmallIcon(BaseUtils.readIcon("/com/fr/base/images/cell/control/add.png"));
        }

        /**
         * Appends a blank row, with an empty value and an empty column name, and selects it as the
         * new last row.
         */
        public void actionPerformed(ActionEvent e) {
            KVModel model = (KVModel)ivctable.getModel();
            model.addValue(new IVC(false, new ColumnValue(""), new ColumnName("")));
            model.fireTableDataChanged();

            ivctable.getSelectionModel().setSelectionInterval(model.getRowCount()-1, model.getRowCount()-1);
        }

        public void checkEnabled() {

        }
    }

    protected class DeleteAction extends UITableEditAction {

        public DeleteAction() {
            this.setName("Del");
            this.setSmallIcon(BaseUtils.readIcon("/com/fr/base/images/cell/control/remove.png"));
        }

        /**
         * Removes every selected row after confirmation and then selects a row near the first one
         * removed.
         */
        public void actionPerformed(ActionEvent e) {

            int[] selectedRows = ivctable.getSelectedRows();
            if (selectedRows == null || selectedRows.length == 0) {
                return;
            }
            int returnVal = JOptionPane.showConfirmDialog(
                    SwingUtilities.getWindowAncestor(SAPTransferPane.this),
                    Inter.getLocText("Utils-Are_you_sure_to_remove_the_selected_item") + "?",
                    Inter.getLocText("Remove"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (returnVal == JOptionPane.OK_OPTION) {
                KVModel model = (KVModel)ivctable.getModel();
                // Rows are sorted and removed from the highest index down, so earlier removals do
                // not shift the indexes still to be removed; for example, with {1, 3} row 3 goes
                // first, then row 1.
                Arrays.sort(selectedRows);
                for (int i = selectedRows.length-1; i >= 0; i--) {
                    model.removeValue(selectedRows[i]);
                }
                model.fireTableDataChanged();

                // The row now at the lowest removed index is selected if one exists, or else row
                // 0; for example, deleting row 2 of 3 leaves 2 rows, so row 0 is selected.
                if (model.getRowCount() > selectedRows[0]) {
                    ivctable.getSelectionModel().setSelectionInterval(selectedRows[0], selectedRows[0]);
                } else if (model.getRowCount() > 0) {
                    ivctable.getSelectionModel().setSelectionInterval(0, 0);
                }
            } else {
                return;
            }
        }

        public void checkEnabled() {

        }
    }

    /**
     * Column indexes follow KVModel: 0 is the key flag, 1 the import value and 2 the export
     * column.
     */
    private void initJTableColumn() {
        //init IsKey  Width
        TableColumn column0 = ivctable.getColumnModel().getColumn(0);

        // Keeps the key checkbox column narrow.
        column0.setMaxWidth(40);
        TableColumn column1 = ivctable.getColumnModel().getColumn(1);
        column1.setCellRenderer(new ColumnValueTableCellRenderer());
        TableColumn column2 = ivctable.getColumnModel().getColumn(2);
        column2.setCellRenderer(new ColumnNameTableCellRenderer());

        // Must exist before any SAPColumnEditor Set button is pressed, because that action calls
        // it directly.
        dsColumnPane = new DSColumnPane(1);

        columnsComboBox = new UIComboBox(new DefaultComboBoxModel());
        // The renderer shows a ColumnName by its name rather than its default object text.
        columnsComboBox.setRenderer(new UIComboBoxRenderer() {

            public Component getListCellRendererComponent(JList list, Object value,
                                                          int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected,
                        cellHasFocus);
                if (value instanceof ColumnName) {
                    this.setText(((ColumnName) value).name);
                }
                return this;
            }
        });
        // The editor's value is the selected ColumnName, which is the type KVModel.setValueAt
        // accepts for column 2; this override only passes through to the default behaviour.
        column2.setCellEditor(new DefaultCellEditor(columnsComboBox) {
            public boolean stopCellEditing() {

                if (super.stopCellEditing()) {

                    return true;
                }

                return false;
            }
        });
        ((DefaultCellEditor) column2.getCellEditor()).setClickCountToStart(2);
        // Import values are edited through the dialog-based editor, not in place.
        column1.setCellEditor(new ColumnValueEditor());
    }

    /**
     * Wraps a ValueEditorPane over seven editors so that a value can be shown in a small dialog;
     * populateBean and updateBean pass straight through to it.
     */
    private class ValuePane extends BasicBeanPane<Object> {
        ValueEditorPane vPane;

        Editor<?>[] editors = null;
        public ValuePane() {
            // SAPColumnEditor is an inner instance of this pane, so it reads sapbox, dsColumnPane
            // and empty_source from this pane.
            editors = new Editor<?>[] {
                    new SAPColumnEditor(),
                    new FormulaEditor(Inter.getLocText("Parameter-Formula")),
                    new TextEditor(),
                    new IntegerEditor(),
                    new DoubleEditor(),
                    new DateEditor(true, Inter.getLocText("Date")),
                    new BooleanEditor()
            };

            vPane = new ValueEditorPane(editors);
            this.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 45 ));

            this.add(vPane);
            vPane.setPreferredSize(new Dimension(220,25));
        }

        protected String title4PopupWindow()
        {
            return Inter.getLocText("Values-Editor");
        }

        public void populateBean(Object object) {
            vPane.populate(object);
        }

        public Object updateBean() {
            return vPane.update();
        }

    }

    private void refreshSAPColumnComboBox() {

    }

    /**
     * Clears the shared combo box and refills it with the target pane's current column names.
     */
    private void refreshColumnsComboBox() {

        DefaultComboBoxModel model = (DefaultComboBoxModel)columnsComboBox.getModel();
        model.removeAllElements();

        ColumnName[] columnNames = currentColumnNames();
        for (int i = 0; i < columnNames.length; i++) {
            model.addElement(columnNames[i]);
        }
    }

    /**
     * Wraps each column name reported by targetpane in a ColumnName, keeping the same order.
     */
    private ColumnName[] currentColumnNames() {
        String[] colNames = targetpane.currentColumnNames();
        int len = colNames.length;
        ColumnName[] currentColumnNames = new ColumnName[len];
        for (int i = 0; i < len; i++) {
            currentColumnNames[i] = new ColumnName(colNames[i]);
        }

        if (currentColumnNames == null) {
            currentColumnNames = new ColumnName[0];
        }
        return currentColumnNames;
    }


    /**
     * A JTable that always starts with its own KVModel.
     */
    public static class IVCTable extends JTable {
        public IVCTable() {
            super(new KVModel());
        }
    }

    /**
     * Holds the mapping rows as a list of IVC. addValue, removeValue and removeAllValue fire no
     * events, so callers must call fireTableDataChanged after changing rows.
     */
    public static class KVModel extends AbstractTableModel {
        /**
         * Header texts, in the same column order that getValueAt and getColumnClass use.
         */
        String[] columns = new String[] {Inter.getLocText("RWA-Key"),Inter.getLocText(new String[]{"Import","Value"}), Inter.getLocText(new String[]{"Export","Column"})};

        private List<IVC> ivcs = new ArrayList<IVC>();

        public String getColumnName(int col) {
            return columns[col];
        }

        public int getColumnCount() {
            return columns.length;
        }

        public int getRowCount() {
            return ivcs.size();
        }

        /**
         * Returns the key flag, the ColumnValue or the ColumnName of the row by column, and null
         * for any other column index.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            IVC ivc = ivcs.get(rowIndex);
            switch (columnIndex) {
                case 0: return ivc.isKey;
                case 1: return ivc.value;
                case 2: return ivc.name;
            }
            return null;
        }

        /**
         * Updates the row object in place and ignores a value of the wrong type for its column; no
         * change event is fired.
         */
        public void setValueAt(Object value, int row, int col) {
            IVC ivc = ivcs.get(row);
            if (col == 0 && value instanceof Boolean) {
                ivc.isKey = ((Boolean)value).booleanValue();
            } else if (col == 1 && value instanceof ColumnValue) {
                ivc.value = (ColumnValue)value;
            } else if (col == 2 && value instanceof ColumnName) {
                ivc.name = (ColumnName)value;
            }
        }

        /**
         * Boolean.class makes JTable use its default checkbox renderer and editor for the key
         * column.
         */
        public Class<?> getColumnClass(int c) {
            switch (c) {
                case 0: return Boolean.class;
                case 1: return ColumnValue.class;
                case 2: return ColumnName.class;
            }

            return String.class;
        }

        /**
         * Every cell reports editable; the editor of each column decides which event starts
         * editing.
         */
        public boolean isCellEditable(int row, int col) {
            return true;
        }

        public void addValue(IVC ivc) {
            ivcs.add(ivc);
        }

        public void removeValue(int index) {
            ivcs.remove(index);
        }

        public IVC getValue(int index) {
            return ivcs.get(index);
        }

        public void removeAllValue() {
            ivcs.clear();
        }
    }

    /**
     * One mapping row: whether the export column is a key, the import value, and the export column
     * it is written to.
     */
    public static class IVC {
        protected boolean isKey;
        protected ColumnValue value;
        protected ColumnName name;

        public IVC(boolean isKey, ColumnValue value, ColumnName name) {
            this.isKey = isKey;
            this.value = value;
            this.name = name;
        }

        /**
         * A key row is prefixed with "* ", followed by the value, "->" and the name.
         */
        public String toString() {
            return (isKey ? "* ": "") + value + "->" + name;
        }
    }

    /**
     * Equality on the wrapped name lets the combo box select the entry that matches an existing
     * cell value when editing starts.
     */
    public static class ColumnName {
        public String name;

        public ColumnName(String name) {
            this.name = name;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof ColumnName)) {
                return false;
            }

            return ComparatorUtils.equals(this.name, ((ColumnName)obj).name);
        }
    }

    /**
     * Wraps any import value, whether text, number, date, boolean, formula or DSColumn; equality
     * compares the wrapped objects.
     */
    public static class ColumnValue {
        public Object obj;

        public ColumnValue(Object obj) {
            this.obj = obj;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof ColumnValue)) {
                return false;
            }

            return ComparatorUtils.equals(this.obj, ((ColumnValue)obj).obj);
        }
    }

    /**
     * Shows a ColumnName cell as its plain name.
     */
    public class ColumnNameTableCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
        {
            //get the default table cell renderer component
            super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);
            if (value instanceof ColumnName) {
                this.setText(((ColumnName)value).name);
            }
            return this;
        }
    }
    /**
     * Shows dates formatted with DateUtils.DATEFORMAT2, other values through toString, and null as
     * empty text.
     */
    private class ColumnValueTableCellRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
        {
            //get the default table cell renderer component
            super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);
            if (value instanceof ColumnValue) {
                if (((ColumnValue) value).obj != null) {
                    if (((ColumnValue) value).obj instanceof Date) {
                        this.setText(DateUtils.DATEFORMAT2.format(((ColumnValue) value).obj));
                    } else {
                        this.setText(((ColumnValue) value).obj.toString());
                    }
                } else {
                    this.setText("");
                }
            }

            return this;
        }
    }
}
