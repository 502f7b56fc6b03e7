/*
 * Edits one XMLATreeNodeField condition: up to two values and two comparison operators, kept at
 * index 0 and 1 of its arrays. Which widgets exist depends on the constructor: one value editor,
 * two editors with a label between them, or two editors plus two operator combo boxes. populate
 * copies a condition into those widgets, and update reads them back into a fresh condition,
 * leaving null for any widget the pane was not built with.
 */
package com.fr.design.plugin.mdnl;

import com.fr.data.condition.XMLATreeNodeField;
import com.fr.design.dialog.BasicPane;
import com.fr.design.editor.ValueEditorPane;
import com.fr.design.gui.icombobox.UIComboBox;
import com.fr.design.gui.ilable.UILabel;
import com.fr.general.Inter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class FineBIConditionPane extends BasicPane {

    /**
     * Placed between the first and second parts in the two- and four-widget layouts; the
     * one-editor constructor never adds it.
     */
    private UILabel label = new UILabel(Inter.getLocText("Value"));
    private ValueEditorPane editorPane = null;
    private UIComboBox compare = null;
    private UIComboBox compareConditon = null;
    private ValueEditorPane valueEditorPane = null;

    public FineBIConditionPane() {
    }

    public FineBIConditionPane(ValueEditorPane editorPane) {

        this.setPreferredSize(new Dimension(175, editorPane.getPreferredSize().height));

        this.editorPane = editorPane;
        this.setLayout(new BorderLayout());
        this.add(editorPane, BorderLayout.CENTER);
    }

    /**
     * First editor, label and second editor sit in one centered row with 5-pixel gaps; compare and
     * compareConditon stay null here.
     */
    public FineBIConditionPane(ValueEditorPane editorPane, ValueEditorPane valueEditorPane) {

        this.setLayout(new BorderLayout());
        this.setPreferredSize(new Dimension(175, 20));
        this.editorPane = editorPane;
        this.valueEditorPane = valueEditorPane;
        editorPane.setPreferredSize(new Dimension(142, 20));
        valueEditorPane.setPreferredSize(new Dimension(142, 20));

        JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
        jPanel.add(editorPane);
        jPanel.add(label);
        jPanel.add(valueEditorPane);
        this.add(jPanel, BorderLayout.CENTER);
    }

    public FineBIConditionPane(ValueEditorPane editorPane, UIComboBox compare, UIComboBox compareConditon,
                               ValueEditorPane valueEditorPane) {
        this.setLayout(new BorderLayout());
        this.setPreferredSize(new Dimension(175, 20));
        this.editorPane = editorPane;
        this.compare = compare;
        this.compareConditon = compareConditon;
        this.valueEditorPane = valueEditorPane;

        JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
        // Editors shrink to 70 pixels and combo boxes to 60 so all five widgets fit in one row.
        editorPane.setPreferredSize(new Dimension(70, 20));
        valueEditorPane.setPreferredSize(new Dimension(70, 20));
        compare.setPreferredSize(new Dimension(60, 20));
        compareConditon.setPreferredSize(new Dimension(60, 20));
        jPanel.add(editorPane);
        jPanel.add(compare);
        jPanel.add(label);
        jPanel.add(compareConditon);
        jPanel.add(valueEditorPane);
        this.add(jPanel, BorderLayout.CENTER);
    }

    /**
     * Each non-null array entry is written into its widget, so that widget must exist: operator
     * entries need the four-argument constructor, and a second value needs a two-editor
     * constructor. Null entries leave the widget's current content untouched.
     */
    public void populate(XMLATreeNodeField condition) {
        if (condition.getEditValues()[0] != null) {
            editorPane.populate(condition.getEditValues()[0]);
        }

        if (condition.getCompares()[0] != null) {
            compare.setSelectedItem(condition.getCompares()[0]);
        }

        if (condition.getCompares()[1] != null) {
            compareConditon.setSelectedItem(condition.getCompares()[1]);
        }

        if (condition.getEditValues()[1] != null) {
            valueEditorPane.populate(condition.getEditValues()[1]);
        }
    }

    /**
     * Builds a new XMLATreeNodeField on each call, so nothing from an earlier populate carries
     * over; with the two-editor layout the result has values but both operators null.
     */
    public XMLATreeNodeField update() {
        Object firstCondition = null;
        Object lastCondition = null;
        Integer firstOP = null;
        Integer lastOP = null;

        XMLATreeNodeField condition = new XMLATreeNodeField();

        if (editorPane != null) {
            firstCondition = editorPane.update();
        }

        if (compare != null) {
            // The combo boxes must hold Integer items, or this cast throws ClassCastException.
            firstOP = (Integer) compare.getSelectedItem();
        }

        if (valueEditorPane != null) {
            lastCondition = valueEditorPane.update();
        }

        if (compareConditon != null) {
            lastOP = (Integer) compareConditon.getSelectedItem();
        }

        condition.setEditValues(firstCondition, lastCondition);
        condition.setCompares(firstOP, lastOP);

        return condition;
    }

    @Override
    protected String title4PopupWindow() {
        return null;
    }

}
