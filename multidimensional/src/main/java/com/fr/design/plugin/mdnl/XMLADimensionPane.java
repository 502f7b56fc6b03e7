/*
 * Shows the dimensions of a cube or package as a check-box tree with a hidden root, using the tree
 * inherited from XMLAMeasurePane. One constructor builds the levels from an XMLA connection's
 * dimension array, and the other builds them from a FineBi connection's JSON list of tables and
 * fields. Both then install the same kind of model, renderer and click listener and put the tree
 * in a scroll pane. title4PopupWindow supplies the row-axis label.
 */
package com.fr.design.plugin.mdnl;

import com.fr.base.FRContext;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeDatabaseConnection;
import com.fr.data.impl.multidimensional.xmla.XMLADatabaseConnection;
import com.fr.design.gui.icombobox.icombotree.CheckBoxTreeCellRenderer;
import com.fr.design.gui.icombobox.icombotree.CheckBoxTreeNode;
import com.fr.design.gui.icombobox.icombotree.CheckBoxTreeNodeSelectionListener;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;

public class XMLADimensionPane extends XMLAMeasurePane {
    /**
     * Row 0 of the array holds top-level names under the cube node. Each member of a later row
     * goes under the first node of the previous row whose name it contains, or whose name equals
     * the cube name. The member is labelled with the text after its last dot. For example, row 0
     * {"[Date]"} and row 1 {"[Date].[Year]"} give a node "[Year]" under "[Date]". A member that
     * matches no parent is not added to the tree.
     */
    public XMLADimensionPane(XMLADatabaseConnection connection, String cube) {
        this.setLayout(new BorderLayout());
        String [][]dimensions = connection.getAllDimensions(cube);
        CheckBoxTreeNode rootNode = new CheckBoxTreeNode(cube);
        List<CheckBoxTreeNode> parentNodeList = new ArrayList<CheckBoxTreeNode>();
        //首先创建一级根节点
        for (int i = 0; i < dimensions[0].length; i++) {
            CheckBoxTreeNode parentNode = new CheckBoxTreeNode(dimensions[0][i]);
            rootNode.add(parentNode);
            parentNodeList.add(parentNode);
        }
        //其次创建子节点
        for (int i = 1; i < dimensions.length; i++) {
            List<CheckBoxTreeNode> childNodeList = new ArrayList<CheckBoxTreeNode>();
            String []nodes = dimensions[i];
            for (int j = 0; j < nodes.length; j++) {
                CheckBoxTreeNode childNode = null;
                // Parents are scanned in order and the scan stops at the first match. A member
                // containing two parent names therefore goes under the earlier one.
                for(int k = 0; k < dimensions[i - 1].length; k ++) {
                    if(parentNodeList.get(k) != null && (((String) parentNodeList.get(k).getUserObject()).equals(cube) || nodes[j].contains(dimensions[i - 1][k]))) {
                        String nodeObject = nodes[j].substring(nodes[j].lastIndexOf(".") + 1);
                        childNode = new CheckBoxTreeNode(nodeObject);
                        parentNodeList.get(k).add(childNode);
                        break;
                    }
                }
                childNodeList.add(childNode);
            }
            // The next row is matched only against nodes created for this row, so each level hangs
            // under the one above it. A member matching no parent keeps its place as null, so the
            // list stays aligned with the row's names.
            parentNodeList = childNodeList;
        }
        DefaultTreeModel model = new DefaultTreeModel(rootNode);
        tree.addMouseListener(new CheckBoxTreeNodeSelectionListener());
        tree.setModel(model);
        tree.setCellRenderer(new CheckBoxTreeCellRenderer());
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        
        JScrollPane scroll = new JScrollPane(tree);
        this.add(scroll, BorderLayout.CENTER);
    }
    
    /**
     * Each JSON object becomes a table node named from table_name, with a child for every entry of
     * its fields array. A JSONException is logged and stops the loop, and the nodes already added
     * stay in the tree.
     */
    public XMLADimensionPane(FineBiCubeDatabaseConnection connection, String packageName, String target) {
        this.setLayout(new BorderLayout());
        CheckBoxTreeNode rootNode = new CheckBoxTreeNode(packageName);
        JSONArray jsonArray = connection.getAllDimensions(packageName,target);
        try {
            for(int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                JSONArray jsArray = jsonObject.getJSONArray("fields");
        	    String tableName = FineBiCubeDatabaseConnection.getEscapeName(jsonObject, "table_name");
				CheckBoxTreeNode parentNode = new CheckBoxTreeNode(tableName);
        	    rootNode.add(parentNode);
        	    for(int k = 0; k < jsArray.length(); k ++) {
        		    JSONObject jsObject = jsArray.getJSONObject(k);
					String fieldName = FineBiCubeDatabaseConnection.getEscapeName(jsObject, "field_name");
					CheckBoxTreeNode childNode = new CheckBoxTreeNode(fieldName);
        		    parentNode.add(childNode);
					// A field whose field_type is 3 gets four fixed children for year, quarter,
					// month and week.
					if (jsObject.getInt("field_type") == 3) {
                        childNode.add(new CheckBoxTreeNode(Inter.getLocText("FR-Designer_Year")));
                        childNode.add(new CheckBoxTreeNode(Inter.getLocText("FR-Designer_Quarter")));
                        childNode.add(new CheckBoxTreeNode(Inter.getLocText("FR-Designer_Month")));
                        childNode.add(new CheckBoxTreeNode(Inter.getLocText("FR-Designer_Sche-Week")));
                    }
        	    }
            }
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        
        DefaultTreeModel model = new DefaultTreeModel(rootNode);
        tree.addMouseListener(new CheckBoxTreeNodeSelectionListener());
        tree.setModel(model);
        tree.setCellRenderer(new CheckBoxTreeCellRenderer());
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        JScrollPane scroll = new JScrollPane(tree);
        this.add(scroll, BorderLayout.CENTER);
    }
   
	/**
	 * Title of the popup window, which is the localized row-axis text.
	 */
	protected String title4PopupWindow() {
		return Inter.getLocText("FR-Designer_Row-Axis");
	}
	
}
