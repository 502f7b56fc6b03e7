// Stand-in for the designer's combo box that pops up a tree: opening it tells the popup listeners
// (which fill the tree), picking a node selects its path and tells the action listeners.
package com.fr.design.gui.icombobox;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class FRTreeComboBox extends UIComboBox {
	private JTree tree;

	public FRTreeComboBox() {
		this(new JTree(new DefaultMutableTreeNode()), null, false);
	}

	public FRTreeComboBox(JTree tree, TreeCellRenderer renderer, boolean editable) {
		this(tree, renderer, false, editable);
	}

	public FRTreeComboBox(JTree tree, TreeCellRenderer renderer, boolean showRoot, boolean editable) {
		super(new DefaultComboBoxModel());
		this.tree = tree;
		setEditable(editable);
		tree.setRootVisible(showRoot);
		tree.setShowsRootHandles(true);
		if (renderer != null) {
			tree.setCellRenderer(renderer);
		}
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				TreePath path = FRTreeComboBox.this.tree.getPathForLocation(e.getX(), e.getY());
				if (path != null) {
					setSelectedItem(path);
					setPopupVisible(false);
				}
			}
		});
		setUI(new BasicComboBoxUI() {
			@Override
			protected ComboPopup createPopup() {
				return new TreePopup(comboBox);
			}
		});
		setEditor(new BasicComboBoxEditor() {
			private Object item;

			/** A tree path shows as pathToString; unchanged text gives the path back. */
			@Override
			public void setItem(Object anObject) {
				item = anObject;
				super.setItem(anObject instanceof TreePath ? pathToString((TreePath) anObject) : anObject);
			}

			@Override
			public Object getItem() {
				Object text = super.getItem();
				return item instanceof TreePath && pathToString((TreePath) item).equals(text) ? item : text;
			}
		});
	}

	/** The combo box's popup, holding the tree instead of the list; opening it tells the popup listeners. */
	private class TreePopup extends BasicComboPopup {
		TreePopup(JComboBox comboBox) {
			super(comboBox);
			removeAll();
			// as the list it replaces, the tree takes no focus, since the combo box hides its popup when it loses it
			tree.setFocusable(false);
			add(new JScrollPane(tree));
		}

		@Override
		public void show() {
			comboBox.firePopupMenuWillBecomeVisible();
			setPreferredSize(new Dimension(Math.max(comboBox.getWidth(), 200), 220));
			show(comboBox, 0, comboBox.getHeight());
		}
	}

	public JTree getTree() {
		return tree;
	}

	/** The chosen item as text: the node name of a tree path, or the text it was given. */
	public Object getSelectedObject() {
		Object item = getSelectedItem();
		if (item instanceof TreePath) {
			return pathToString((TreePath) item);
		}
		return item;
	}

	protected String pathToString(TreePath path) {
		Object last = path.getLastPathComponent();
		if (last instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) last).getUserObject() != null) {
			return ((DefaultMutableTreeNode) last).getUserObject().toString();
		}
		return String.valueOf(last);
	}

	/** Any item can be chosen, also one that is not yet in the list. */
	@Override
	public void setSelectedItem(Object item) {
		DefaultComboBoxModel model = (DefaultComboBoxModel) getModel();
		if (item != null && model.getIndexOf(item) == -1) {
			model.addElement(item);
		}
		super.setSelectedItem(item);
	}
}
