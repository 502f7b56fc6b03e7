/*
 * Shows the columns of one SAP table as a checkbox list and reports which ones the user ticked.
 * The constructor fetches the column names directly on runtimes below version 5, and otherwise
 * through a helper class loaded by name and called by reflection. It then builds an array with a
 * select-all header at index 0 and one item per column after it. A mouse listener flips checked
 * flags in that array, and the renderer draws each item as a checkbox beside its label. getVector
 * later reads the same array, skipping the header.
 */
package com.fr.design.plugin.sap;

import com.fr.base.FRContext;
import com.fr.data.impl.sap.SAPUtils;
import com.fr.design.dialog.BasicPane;
import com.fr.design.gui.icheckbox.UICheckBox;
import com.fr.design.gui.icontainer.UIScrollPane;
import com.fr.design.gui.ilable.UILabel;
import com.fr.design.gui.ilist.UIList;
import com.fr.design.layout.FRGUIPaneFactory;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.stable.StableUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * 列选择面板
 */
public class SAPColumnChooserPane extends BasicPane {
    private Vector<String> choosedColumn;
    /**
     * Holds the number of list entries, which is the column count plus one for the header. It
     * stays 0 when no column names were found, so getVector then returns an empty vector.
     */
    private int len;
    /**
     * This array is shared with the mouse listener. Items at index 1 and up map one-to-one to the
     * table's columns.
     */
    private CheckBoxItem[] itemsOut;
    private static final int JDK5 = 5;
    public SAPColumnChooserPane(String connectionName, String tableName) {
    	String[] columnNames = null;
    	this.setLayout(new BorderLayout());
        if (StableUtils.getMajorJavaVersion() < JDK5) {
   		 	columnNames = SAPUtils.getTransparentTableColumnNames(connectionName, tableName);
        } else {
        	try {
				Class SAPUtilsJDK5Class = GeneralUtils.classForName("com.fr.data.impl.sap.SAPUtilsJDK5");
				Method method = SAPUtilsJDK5Class.getMethod("getTransparentTableColumnNames", String.class, String.class);
				// Any of the four reflective failures below is logged and leaves columnNames null,
				// which ends the constructor early.
				columnNames = (String[])method.invoke(SAPUtilsJDK5Class, connectionName, tableName);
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
        CheckBoxItem[] items;
        if (columnNames == null) {
       		 // Returning here leaves the pane with a layout but no list, and with len still 0.
       		 return;
        } 
        // Example: three columns give a len of 4, with the header in slot 0 and the columns in
        // slots 1 to 3.
        len = columnNames.length + 1;
        items = new CheckBoxItem[len];
        items[0] = new CheckBoxItem(Inter.getLocText("Choose_All"));
        for(int i = 0; i < columnNames.length; i++) {
        	items[i + 1] = new CheckBoxItem(columnNames[i]);
        }
        itemsOut = items;
        final UIList list = new UIList(items); // 新建一个UIList，利用覆盖特效来达到CheckBoxItem的效果
        list.setOpaque(false);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                int index = list.locationToIndex(e.getPoint());
                CheckBoxItem item = items[index];
                if(index == 0) {
	                // When the header is already checked, every entry is unchecked, including the
	                // header itself. Its label then reverts to the select-all text.
	                if (item.selected) {
	                	for (CheckBoxItem ii : items) {
	    	            	ii.selected = false;
	            		}
	                	item.item = Inter.getLocText("Choose_All");
	                } else {
	                	for (CheckBoxItem ii : items) {
	    	            	ii.selected = true;
	            		}
	                	item.item = Inter.getLocText("Deselect_All");
	                } 
        		} else {
        			 // A click on a column row toggles only that item and leaves the header's flag
        			 // and label as they were.
        			 item.selected = !item.selected;
        		}
                itemsOut = items;
                // The checked state lives outside Swing's selection model, so the list must be
                // repainted to show it.
                list.repaint();
            }
        });
        list.setCellRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // A new checkbox panel is built each time a cell is painted, using the item's own
                // flag. The isSelected argument is not used.
                final UICheckBox checkBox = new UICheckBox("", ((CheckBoxItem) value).selected);
                JPanel pane = new JPanel();
                checkBox.setPreferredSize(new Dimension(50, 20));
                pane.setLayout(FRGUIPaneFactory.createBorderLayout());
                pane.add(checkBox, BorderLayout.WEST);
                pane.add(new UILabel(value.toString()));
                return pane;
            }
        });
        list.setBorder(BorderFactory.createEmptyBorder(1, 6, 0, 0));
        add(new UIScrollPane(list));
        
    }

    public Vector<String> getVector() {
        choosedColumn = new Vector<String >();
        // The loop starts at 1 so the select-all header is never returned. Results keep the
        // table's column order.
        for (int i = 1; i < len; i++){
            if(itemsOut[i].selected == true)
                choosedColumn.add(itemsOut[i].item);
        }
        return choosedColumn;
    }

    @Override
    protected String title4PopupWindow() {
        return Inter.getLocText("Choose_columns");
    }

    /**
     * Mutable holder of one label and its checked flag, which starts false. toString supplies the
     * label that the renderer shows.
     */
    private static class CheckBoxItem {

        private String item;
        private boolean selected;

        public CheckBoxItem(String item) {
            this.item = item;
        }

        @Override
        public String toString() {
            return item;
        }

    }
}
