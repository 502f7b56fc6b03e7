/*
 * Edits an XMLA connection in a Swing form with a server type, URL, user name, password and a
 * catalog chosen from a tree drop-down. populate copies a connection into the widgets, and update
 * builds a new XMLADatabaseConnection from them, so the pane keeps no connection object between
 * the two calls. Choosing a type or pressing the small button writes that type's default URL into
 * the URL field and enables the catalog widgets. Leaving the URL field with changed or non-blank
 * text also enables them. Opening the catalog drop-down queries the server in the background and
 * refills its tree with the catalog names.
 */
package com.fr.design.plugin.mdnl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.impl.multidimensional.xmla.XMLADatabaseConnection;
import com.fr.design.border.UITitledBorder;
import com.fr.design.dialog.BasicPane;
import com.fr.design.gui.ibutton.UIButton;
import com.fr.design.gui.icombobox.FRTreeComboBox;
import com.fr.design.gui.icombobox.UIComboBox;
import com.fr.design.gui.icombobox.UIComboBoxRenderer;
import com.fr.design.gui.ilable.UILabel;
import com.fr.design.gui.ipasswordfield.UIPassWordField;
import com.fr.design.gui.itextfield.UITextField;
import com.fr.design.gui.itree.refreshabletree.ExpandMutableTreeNode;
import com.fr.design.layout.FRGUIPaneFactory;
import com.fr.design.layout.TableLayout;
import com.fr.design.layout.TableLayoutHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class XMLADefPane extends BasicPane {
    /**
     * Each constant's value is the display name shown in the type combo box. It is also the key
     * into XMLAMAP and the database name that populate matches and update stores.
     */
    public enum XMLAType {
        SSAS("SQLServer Analysis Services"),
        EssBase("Oracle Essbase"),
        SAPHANA("SAP HANA");
        public String value;

        XMLAType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
    /**
     * Maps each type's display name to a default URL and is filled by the static block below. Only
     * xmlatypeActionListener reads it.
     */
    private static final Map XMLAMAP = new HashMap();

    private UIButton xmlatypeButton;
    private UIComboBox xmlatypeComboBox;
    private FRTreeComboBox catalogComboBox;
    private UITextField urlTextField;
    private UITextField userNameTextField;
    private JPasswordField passwordTextField;
    private UILabel dataBaseLabel;

    private String URL = "";
    private double preferred = TableLayout.PREFERRED;
    private double fill = TableLayout.FILL;

    private double[] xmlatypeRowSize = {preferred};
    private double[] xmlatypeColumnSize = {preferred};

    private double[] urlRowSize = {preferred};
    /**
     * In the URL row the text field takes the spare width, and the button keeps a fixed width of
     * 21.
     */
    private double[] urlColumnSize = {fill, 21};

    private double[] userRowSize = {preferred};
    /**
     * In the user row both text fields share the spare width, while the password label keeps its
     * preferred size.
     */
    private double[] userColumnSize = {fill, preferred, fill};

    private double[] rowSize = {preferred, preferred, preferred, preferred};
    /**
     * Each row of the main grid places components in the first two columns only, so the third
     * column, 22 wide, stays empty.
     */
    private double[] columnSize = {preferred, fill, 22};
    /**
     * Combo box items in the enum's order; populate and update compare against these same strings.
     */
    private static final String[] XMLATYPE = {XMLAType.SSAS.getValue(), XMLAType.EssBase.getValue(), XMLAType.SAPHANA.getValue()};
    /**
     * Builds the form as a four-row grid of label panes and field panes. setSomeWidget must run
     * before any pane is assembled, because it creates the widgets placed below. The listeners it
     * attaches are instance field initializers, which have already run when the constructor body
     * starts.
     */
    public XMLADefPane() {
        this.setBorder(UITitledBorder.createBorderWithTitle("XMLA:"));
        this.setLayout(FRGUIPaneFactory.createLabelFlowLayout());

        JPanel innerthis = FRGUIPaneFactory.createY_AXISBoxInnerContainer_L_Pane();
        innerthis.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.add(innerthis);

        setSomeWidget();

        JPanel xmlatypePane = FRGUIPaneFactory.createRightFlowInnerContainer_S_Pane();
        xmlatypePane.add(new UILabel(Inter.getLocText("Datasource-Database_Type") + ":"));
        Component[][] xmlatypeComComponents = new Component[][]{
                {xmlatypeComboBox}
        };
        JPanel xmlatypeComPane = TableLayoutHelper.createTableLayoutPane(xmlatypeComComponents, xmlatypeRowSize, xmlatypeColumnSize);
        JPanel cubePane = FRGUIPaneFactory.createRightFlowInnerContainer_S_Pane();

        dataBaseLabel = new UILabel(Inter.getLocText("Database") + ":");
        cubePane.add(dataBaseLabel);
        // The catalog label starts disabled; populate later sets the label and the catalog combo
        // box together.
        dataBaseLabel.setEnabled(false);

        JPanel urlPane = FRGUIPaneFactory.createRightFlowInnerContainer_S_Pane();
        urlPane.add(new UILabel("XMLA URL:"));
        Component[][] urlComComponents = new Component[][]{
                {urlTextField, xmlatypeButton}
        };

        // Editing the URL by hand can enable the catalog widgets once the mouse leaves the field.
        urlTextField.addMouseListener(urlMouseListener);
        JPanel urlComPane = TableLayoutHelper.createCommonTableLayoutPane(urlComComponents, urlRowSize, urlColumnSize, 4);

        JPanel userPane = FRGUIPaneFactory.createRightFlowInnerContainer_S_Pane();
        userPane.add(new UILabel(Inter.getLocText("Username") + ":"));
        Component[][] userComComponents = new Component[][]{
                {userNameTextField, new UILabel(Inter.getLocText("Password") + ":"), passwordTextField}
        };
        JPanel userComPane = TableLayoutHelper.createCommonTableLayoutPane(userComComponents, userRowSize, userColumnSize, 4);
        JPanel passwordPane = FRGUIPaneFactory.createRightFlowInnerContainer_S_Pane();
        passwordPane.add(new UILabel(Inter.getLocText("Password") + ":"));

        Component[][] components = new Component[][]{
                {xmlatypePane, xmlatypeComPane},
                {urlPane, urlComPane},
                {userPane, userComPane},
                {cubePane, catalogComboBox},
        };

        JPanel centerPanel = TableLayoutHelper.createGapTableLayoutPane(components, rowSize, columnSize, 0, 6);
        innerthis.add(centerPanel);

        JPanel southPanel = FRGUIPaneFactory.createBorderLayout_S_Pane();
        innerthis.add(southPanel);
        southPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 4, 20));
    }

     static {
        XMLAMAP.put(XMLAType.SSAS.getValue(), "jdbc:xmla:Server=http://localhost/ssasolap/msmdpump.dll");
        XMLAMAP.put(XMLAType.EssBase.getValue(), "jdbc:xmla:Server=http://localhost:13080/aps/XMLA");
        XMLAMAP.put(XMLAType.SAPHANA.getValue(), "jdbc:xmla:Server=http://localhost:8000/sap/hana/XMLASrv.xsxmla");
    }

    /**
     * Shared by every pane instance. An entry that is a TreePath shows its last node's user object
     * after one leading space, or empty text if that node or object is null. Any other value keeps
     * the text the superclass set.
     */
    public static UIComboBoxRenderer catalogCellRenderer;

    static {
        catalogCellRenderer = new UIComboBoxRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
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
    }

    /**
     * Creates the widgets and wires their listeners. The type combo box and the dot button share
     * xmlatypeActionListener, so both write the default URL of the type currently selected.
     */
    private void setSomeWidget() {
        xmlatypeComboBox = new UIComboBox(XMLATYPE);
        xmlatypeComboBox.addActionListener(xmlatypeActionListener);
        xmlatypeComboBox.setMaximumRowCount(10);

        // The tree starts with an empty root node, and calculateCatalog adds catalog names under
        // that same root each time the drop-down opens.
        catalogComboBox = new FRTreeComboBox(new JTree(new DefaultMutableTreeNode()), this.catalogTreeRenderer, false);
        catalogComboBox.addPopupMenuListener(this.popupMenuListener);
        catalogComboBox.setRenderer(catalogCellRenderer);


        urlTextField = new UITextField(15);
        userNameTextField = new UITextField(15);
        passwordTextField = new UIPassWordField(15);

        xmlatypeButton = new UIButton(".");
        xmlatypeButton.setToolTipText(Inter.getLocText("Click-Get_Default_URL"));
        xmlatypeButton.addActionListener(xmlatypeActionListener);
    }

    protected String title4PopupWindow() {
        return "XMLA";
    }
    /**
     * Reloads the catalogs on every popup open. calculateCatalog runs the connection test and
     * catalog query on a worker thread, so they do not run on the thread that opens the popup.
     */
    private PopupMenuListener popupMenuListener = new PopupMenuListener() {
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            calculateCatalog();
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

        }

        public void popupMenuCanceled(PopupMenuEvent e) {


        }
    };
    
    /**
     * Rebuilds the catalog tree: it clears old entries, shows a loading node, tests the
     * connection, then adds every catalog. When the combo box is disabled the tree is only
     * cleared. The fields are read here, the server is queried on a worker thread, and the tree
     * is changed only here and in done(), on the event thread. A failed test shows a dialog. An
     * exception is only logged, and the loading node is dropped.
     */
    private void calculateCatalog() {
    	final JTree tree = catalogComboBox.getTree();
        if (tree == null) {
            return;
        }
        final DefaultMutableTreeNode rootTreeNode = ((DefaultMutableTreeNode) tree.getModel().getRoot());
        rootTreeNode.removeAllChildren();

        if (catalogComboBox.isEnabled()) {
            // Placeholder shown while the server is queried.
            ExpandMutableTreeNode loadNode = new ExpandMutableTreeNode(Inter.getLocText("Get_Catalog"));
            rootTreeNode.add(loadNode);

            // The connection is built from the fields as they are at this moment, so edits made
            // while the query runs do not affect it.
            final XMLADatabaseConnection xmlaDatabase = new XMLADatabaseConnection(
                    urlTextField.getText().trim(),
                    userNameTextField.getText().trim(),
                    new String(passwordTextField.getPassword()).trim(),
                    null, (String)xmlatypeComboBox.getSelectedItem());
            new SwingWorker<String[], Object>() {
                protected String[] doInBackground() throws Exception {
                    boolean isconnect = FRContext.getCurrentEnv().testConnection(xmlaDatabase);
                    // Null marks a failed connection test and makes done() show the dialog. An
                    // empty array instead leaves an empty tree and shows no message.
                    return isconnect ? xmlaDatabase.getAllCatalog() : null;
                }

                protected void done() {
                    // Removing all children first drops the loading node. If a second popup opens
                    // before the first query finishes, each done() clears before adding, so the
                    // later one replaces the earlier entries instead of duplicating them.
                    rootTreeNode.removeAllChildren();
                    try {
                        // get() rethrows a failure from doInBackground wrapped in an
                        // ExecutionException, which the catch below logs.
                        String[] catalogs = get();
                        if (catalogs != null) {
                            for (int i = 0; i < catalogs.length; i++) {
                                ExpandMutableTreeNode child = new ExpandMutableTreeNode(catalogs[i]);
                                rootTreeNode.add(child);
                            }
                        } else {
                            JOptionPane.showMessageDialog(XMLADefPane.this, Inter.getLocText("Datasource-Connection_failed"));
                        }
                    } catch (Exception exp) {
                        FRContext.getLogger().errorWithServerLevel(exp.getMessage(), exp);
                    }
                    ((DefaultTreeModel) tree.getModel()).reload();
                }
            }.execute();
        }
        ((DefaultTreeModel) tree.getModel()).reload();

    }
    /**
     * Package-visible renderer that gives every catalog node the same blank icon, replacing the
     * folder and leaf icons DefaultTreeCellRenderer would set.
     */
    TreeCellRenderer catalogTreeRenderer = new DefaultTreeCellRenderer() {

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            setIcon(BaseUtils.readIcon("com/fr/design/images/m_insert/blank.gif"));
            return this;
        }
    };
    /**
     * Looks up the selected type's default URL, overwrites the URL field with it, then enables the
     * catalog widgets. It fires for the dot button and for combo selections, including the ones
     * populate makes.
     */
    private ActionListener xmlatypeActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            String url = (String)XMLAMAP.get(xmlatypeComboBox.getSelectedItem());
            urlTextField.setText(url);
            enableCatalog();
        }
    };

    /**
     * Remembers the trimmed URL when the mouse enters the field. On exit it enables the catalog
     * widgets if the text changed or is non-blank. For example, entering with empty text and
     * leaving with empty text does nothing, while leaving with any text enables them. It never
     * disables them.
     */
    private MouseListener urlMouseListener = new MouseAdapter() {
        private String oldText = "";

        public void mouseEntered(MouseEvent e) {
            this.oldText = urlTextField.getText().trim();
        }
        public void mouseExited(MouseEvent e) {
            String newText = urlTextField.getText().trim();
            if (!ComparatorUtils.equals(this.oldText, newText) || !StringUtils.isBlank(newText)) {
                enableCatalog();
            }
        }
    };

    private void enableCatalog() {
        dataBaseLabel.setEnabled(true);
        catalogComboBox.setEnabled(true);
    }

    private void disableCatalog() {
        dataBaseLabel.setEnabled(false);
        catalogComboBox.setEnabled(false);
    }

    /**
     * Copies a connection into the widgets, treating null as a new, empty connection. The type is
     * selected before the URL is set, because selecting it fires xmlatypeActionListener, which
     * writes the default URL that the stored URL then replaces. A database name matching none of
     * the three types leaves the current selection as it is.
     */
    public void populate(XMLADatabaseConnection xmlaDatabase) {
        if (xmlaDatabase == null) {
            xmlaDatabase = new XMLADatabaseConnection();
        }

        if (ComparatorUtils.equals(xmlaDatabase.getXmlaDatabaseName(), XMLAType.SSAS.getValue())) {
            xmlatypeComboBox.setSelectedItem(XMLAType.SSAS.getValue());
        } else if (ComparatorUtils.equals(xmlaDatabase.getXmlaDatabaseName(), XMLAType.EssBase.getValue())) {
            xmlatypeComboBox.setSelectedItem(XMLAType.EssBase.getValue());
        } else if (ComparatorUtils.equals(xmlaDatabase.getXmlaDatabaseName(), XMLAType.SAPHANA.getValue())) {
            xmlatypeComboBox.setSelectedItem(XMLAType.SAPHANA.getValue());
        }

        this.urlTextField.setText(xmlaDatabase.getURL());
        this.userNameTextField.setText(xmlaDatabase.getUser());
        this.passwordTextField.setText(xmlaDatabase.getPassword());
        this.catalogComboBox.setSelectedItem(xmlaDatabase.getCatalog());

        URL = "";

        // Runs last so it overrides the enabling done by the type listener. The catalog widgets
        // end enabled only when a catalog is stored.
        if (StringUtils.isEmpty(xmlaDatabase.getCatalog())) {
            disableCatalog();
        } else {
            enableCatalog();
        }
    }

    /**
     * Builds a new connection from the current widgets and leaves the pane's fields unchanged.
     * URL, user and password are trimmed, so spaces around a password are dropped. With no catalog
     * chosen, the catalog is set to null.
     */
    public XMLADatabaseConnection update() {
        XMLADatabaseConnection xmlaDatabase = new XMLADatabaseConnection();

        Object cubeItem = this.catalogComboBox.getSelectedObject();

        xmlaDatabase.setURL(this.urlTextField.getText().trim());
        xmlaDatabase.setUser(this.userNameTextField.getText().trim());
        xmlaDatabase.setPassword(new String(this.passwordTextField.getPassword()).trim());

        xmlaDatabase.setCatalog(cubeItem == null ? null : cubeItem.toString());
        xmlaDatabase.setXmlaDatabaseName(this.xmlatypeComboBox.getSelectedItem().toString());

        return xmlaDatabase;

    }
}
