/*
 * Builds a checkbox tree of a cube's measures for the user to pick from, and converts between the
 * tree's selection and a text form. Each constructor fills the tree from a different connection
 * type, under a hidden root named after the cube. populate reads a comma-separated list of
 * dot-joined node names, then checks, selects and reveals the matching leaves. update turns the
 * current selection back into that same format through pathToString. The leaf lookup in populate
 * is keyed by the same pathToString output, so both directions depend on one format.
 */
package com.fr.design.plugin.mdnl;

import com.fr.base.FRContext;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeDatabaseConnection;
import com.fr.data.impl.multidimensional.xmla.XMLADatabaseConnection;
import com.fr.design.dialog.BasicPane;
import com.fr.design.gui.icombobox.icombotree.CheckBoxTreeCellRenderer;
import com.fr.design.gui.icombobox.icombotree.CheckBoxTreeNode;
import com.fr.design.gui.icombobox.icombotree.CheckBoxTreeNodeSelectionListener;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class XMLAMeasurePane extends BasicPane {
    /**
     * Shared by the constructors, populate and update; the no-argument constructor leaves it with
     * its default model and adds it to no panel.
     */
    protected JTree tree = new JTree();

    public XMLAMeasurePane() {
    }

    public XMLAMeasurePane(XMLADatabaseConnection connection, String cubeName) {
        setLayout(new BorderLayout());
        String[] allMeasures = connection.getAllMeasures(cubeName);
        CheckBoxTreeNode rootNode = new CheckBoxTreeNode(cubeName);
        CheckBoxTreeNode parentNode = null;
        // Grouping is decided from the first measure alone. If it contains a dot, its prefix
        // becomes the single group node and every measure is cut at that same offset, so
        // "Measures.Sales" gives group "Measures" and child "Sales". Otherwise each measure
        // becomes a direct child of the root.
        int index = allMeasures[0].indexOf(".");
        if (index > -1) {
            parentNode = new CheckBoxTreeNode(allMeasures[0].substring(0, index));
            rootNode.add(parentNode);
            for (int i = 0; i < allMeasures.length; i++) {
                CheckBoxTreeNode childNode = new CheckBoxTreeNode(allMeasures[i].substring(index + 1));
                parentNode.add(childNode);
            }
        } else {
            for (int i = 0; i < allMeasures.length; i++) {
                parentNode = new CheckBoxTreeNode(allMeasures[i]);
                rootNode.add(parentNode);
            }
        }
        DefaultTreeModel model = new DefaultTreeModel(rootNode);
        tree.addMouseListener(new CheckBoxTreeNodeSelectionListener());
        tree.setModel(model);
        tree.setCellRenderer(new CheckBoxTreeCellRenderer());
        //屏蔽根节点
        tree.setRootVisible(false);
        //展示根节点上的+号
        tree.setShowsRootHandles(true);
        JScrollPane scroll = new JScrollPane(tree);
        add(scroll, BorderLayout.CENTER);

    }

    public XMLAMeasurePane(FineBiCubeDatabaseConnection connection, String cubeName) {
        setLayout(new BorderLayout());
        // Each array element describes one table: its escaped table_name becomes a group node and
        // its fields array supplies escaped field_name children.
        JSONArray allTargets = connection.getAllTargets(cubeName);
        CheckBoxTreeNode rootNode = new CheckBoxTreeNode(cubeName);
        try {
            for (int i = 0; i < allTargets.length(); i++) {
                JSONObject allField = allTargets.getJSONObject(i);
                JSONArray allFields = allField.getJSONArray("fields");
                String escapeName = FineBiCubeDatabaseConnection.getEscapeName(allField, "table_name");
                CheckBoxTreeNode parentNode = new CheckBoxTreeNode(escapeName);
                rootNode.add(parentNode);
                for (int j = 0; j < allFields.length(); j++) {
                    allField = allFields.getJSONObject(j);
                    String fieldName = FineBiCubeDatabaseConnection.getEscapeName(allField, "field_name");
                    CheckBoxTreeNode childNode = new CheckBoxTreeNode(fieldName);
                    parentNode.add(childNode);
                }
                // Every table gets a localized record-number node as its last child, after its
                // real fields.
                CheckBoxTreeNode regionNode = new CheckBoxTreeNode(Inter.getLocText("FR-Designer_Record-Number"));
                parentNode.add(regionNode);

            }
        } catch (JSONException e) {
            // A malformed entry ends the loop here. Tables added before it stay in the tree, and
            // the pane is still built with that partial model.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        DefaultTreeModel model = new DefaultTreeModel(rootNode);
        tree.addMouseListener(new CheckBoxTreeNodeSelectionListener());
        tree.setModel(model);
        tree.setCellRenderer(new CheckBoxTreeCellRenderer());
        //屏蔽根节点
        tree.setRootVisible(false);
        //展示根节点上的+号
        tree.setShowsRootHandles(true);
        JScrollPane scroll = new JScrollPane(tree);
        add(scroll, BorderLayout.CENTER);

    }


    @Override
    protected String title4PopupWindow() {
        return Inter.getLocText("FR-Designer_Column-Axis");
    }

    /**
     * Expects the text update produces, such as "Sales.Amount,Sales.Count"; blank input leaves the
     * tree untouched. An entry with no matching leaf is skipped but keeps its slot in the
     * selection array. Each match is checked, selected, and has its parent expanded so it is
     * visible.
     */
    public void populate(String measure) {
        if (StringUtils.isNotBlank(measure)) {
            String[] allTreePaths = measure.split(",");
            CheckBoxTreeNode root = (CheckBoxTreeNode) tree.getModel().getRoot();
            HashMap<String, CheckBoxTreeNode> nodeHashMap = new HashMap<String, CheckBoxTreeNode>();
            // Keys are each leaf's own path text, so an entry matches only if it uses exactly the
            // names and dots pathToString would write.
            getLeafNode(nodeHashMap, root);
            //取出TreePath
            TreePath[] treePaths = new TreePath[allTreePaths.length];
            for (int i = 0; i < allTreePaths.length; i++) {
                //根据key（节点的唯一标识）获取节点
                CheckBoxTreeNode treeNode = nodeHashMap.get(allTreePaths[i]);
                if (treeNode != null) {
                    //设置选中
                    treeNode.setSelected(true);
                    DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
                    // 获得节点到根结点的一条路径
                    TreePath nodePath = new TreePath(model.getPathToRoot(treeNode));
                    treePaths[i] = nodePath;
                    // 获得父节点到根结点的一条路径
                    TreePath treePath = new TreePath(model.getPathToRoot(treeNode.getParent()));
                    tree.expandPath(treePath);
                }
            }
            //设置选中所有treePath
            tree.setSelectionPaths(treePaths);
        }
    }

    /**
     * Walks the subtree depth first and records every leaf under the key pathToString gives for
     * its single path, that is, its names below the hidden root joined by "."; inner nodes are
     * only descended into. When two leaves share the same path text, only the later one stays in
     * the map.
     */
    private void getLeafNode(HashMap<String, CheckBoxTreeNode> nodeHashMap, CheckBoxTreeNode root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            CheckBoxTreeNode treeNode = (CheckBoxTreeNode) root.getChildAt(i);
            if (treeNode.isLeaf()) {
                DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
                // 获得节点到根结点的一条路径
                TreePath nodePath = new TreePath(model.getPathToRoot(treeNode));
                //获取Path
                String pathString = pathToString(new TreePath[]{nodePath});
                nodeHashMap.put(pathString, treeNode);
            } else {
                getLeafNode(nodeHashMap, treeNode);
            }
        }
    }

    /**
     * Returns the current selection in the format populate reads, or an empty string when nothing
     * is selected.
     */
    public String update() {
        TreePath[] treePath = this.tree.getSelectionPaths();
        return pathToString(treePath);
    }

    /**
     * To paths.
     * 去掉根节点后以"."连接各级节点，多条路径以","分隔
     */
    protected String pathToString(TreePath[] path) {
        String tables = "";
        // No selection yields an empty string.
        if (path == null) {
            return tables;
        }
        for (TreePath tempPath : path) {
            // Relies on TreePath.toString printing its nodes as "[a, b, c]". The brackets are
            // stripped, the text is split on commas, the first element (the hidden root) is
            // dropped, and the rest are trimmed and joined with "."; so "[Cube, Sales, Amount]"
            // becomes "Sales.Amount". Text without the surrounding brackets is ignored.
            String temp = tempPath.toString();
            boolean isTrue = temp.length() > 0 && temp.charAt(0) == '[' && temp.endsWith("]");
            if (isTrue) {
                temp = temp.substring(1, temp.length() - 1);

                String[] selectedTable = temp.split(",");
                String table = selectedTable[1].trim();
                for (int i = 2; i < selectedTable.length; i++) {
                    table += "." + selectedTable[i].trim();
                }
                // Multiple paths are separated by ",", giving for example
                // "Sales.Amount,Sales.Count".
                if (tables.isEmpty()) {
                    tables = table;
                } else {
                    tables += ("," + table);
                }
            }
        }
        return tables;
    }

}
