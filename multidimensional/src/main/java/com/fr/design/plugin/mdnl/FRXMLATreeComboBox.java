/*
 * Shows a JTree inside a combo box, and for a chosen node displays only that node's own label
 * instead of the whole path; the constructors fill in no renderer and not editable as defaults.
 */
package com.fr.design.plugin.mdnl;

import com.fr.design.gui.icombobox.FRTreeComboBox;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;

import java.util.regex.Pattern;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class FRXMLATreeComboBox extends FRTreeComboBox {

    public FRXMLATreeComboBox () {

    }

    public FRXMLATreeComboBox (JTree tree) {

        this(tree, null);
    }

    public FRXMLATreeComboBox (JTree tree, TreeCellRenderer render) {

        this(tree, render, false);
    }

    public FRXMLATreeComboBox (JTree tree, TreeCellRenderer render, boolean editable) {

        super(tree, render, false, editable);

    }

    /**
     * TreePath.toString gives "[Cube, Dim, Member]"; splitting on brackets and commas yields "",
     * "Cube", " Dim", " Member", so the trimmed last piece is "Member".
     */
    protected String pathToString(TreePath path) {
        Pattern p = Pattern.compile("[\\[,\\]]");
        String strs[] = p.split(path.toString());
        if (ArrayUtils.isEmpty(strs)) {
            return "";
        }
        return StringUtils.trim(strs[strs.length - 1]);
    }
}
