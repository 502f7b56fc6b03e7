// Stand-in for the designer's named list editor: a list of named items with add, remove and rename; the selected
// item is edited in its creator's pane, whose edits update() takes back.
package com.fr.design.gui.controlpane;

import com.fr.base.BaseUtils;
import com.fr.design.beans.BasicBeanPane;
import com.fr.design.dialog.BasicPane;
import com.fr.general.FRLogger;
import com.fr.general.NameObject;
import com.fr.stable.Nameable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.IdentityHashMap;
import java.util.Map;

public abstract class JControlPane extends BasicPane {
	private final DefaultListModel model = new DefaultListModel();
	private final JList list = new JList(model);
	private final JPanel editPane = new JPanel(new BorderLayout());
	// one pane per entry, as the platform opens a new pane for each item it edits
	private final Map<Nameable, BasicBeanPane> panes = new IdentityHashMap<Nameable, BasicBeanPane>();
	private final NameableCreator[] creators;
	private Nameable editing;

	public JControlPane() {
		creators = createNameableCreators();
		setLayout(new BorderLayout(4, 4));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList l, Object value, int index, boolean selected, boolean focus) {
				return super.getListCellRendererComponent(l, ((Nameable) value).getName(), index, selected, focus);
			}
		});
		list.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				edit((Nameable) list.getSelectedValue());
			}
		});
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		for (final NameableCreator creator : creators) {
			JButton add = new JButton(creator.getPrefix(), BaseUtils.readIcon(creator.getIconPath()));
			add.addActionListener(e -> addItem(creator));
			toolBar.add(add);
		}
		JButton remove = new JButton("-", BaseUtils.readIcon("/com/fr/base/images/cell/control/remove.png"));
		remove.addActionListener(e -> removeSelected());
		toolBar.add(remove);
		JButton rename = new JButton("Rename", BaseUtils.readIcon("/com/fr/base/images/cell/control/rename.png"));
		rename.addActionListener(e -> renameSelected());
		toolBar.add(rename);
		JPanel left = new JPanel(new BorderLayout());
		left.add(toolBar, BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(160, 300));
		left.add(scroll, BorderLayout.CENTER);
		add(left, BorderLayout.WEST);
		add(editPane, BorderLayout.CENTER);
	}

	public abstract NameableCreator[] createNameableCreators();

	public void populate(Nameable[] items) {
		editing = null;
		model.clear();
		panes.clear();
		for (Nameable item : items) {
			model.addElement(item);
		}
		if (!model.isEmpty()) {
			list.setSelectedIndex(0);
		}
	}

	/** Every item, the selected one with its edits applied, in list order. */
	public Nameable[] update() {
		saveEditing();
		Nameable[] items = new Nameable[model.size()];
		model.copyInto(items);
		return items;
	}

	/** Adds an item of the creator's bean, named prefix plus the first free number, and selects it. */
	public void addItem(NameableCreator creator) {
		int n = 1;
		while (indexOf(creator.getPrefix() + n) >= 0) {
			n++;
		}
		try {
			model.addElement(creator.createNameable(creator.getPrefix() + n));
			list.setSelectedIndex(model.size() - 1);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
	}

	public void removeSelected() {
		int index = list.getSelectedIndex();
		if (index >= 0) {
			editing = null;
			model.remove(index);
			list.setSelectedIndex(Math.min(index, model.size() - 1));
		}
	}

	/** Renames the selected item to the name asked for, when the name is not taken. */
	private void renameSelected() {
		Object item = list.getSelectedValue();
		if (item instanceof NameObject) {
			String name = JOptionPane.showInputDialog(this, "Name", ((NameObject) item).getName());
			if (name != null && !name.trim().isEmpty() && indexOf(name) < 0) {
				((NameObject) item).setName(name);
				list.repaint();
			}
		}
	}

	private int indexOf(String name) {
		for (int i = 0; i < model.size(); i++) {
			if (name.equals(((Nameable) model.get(i)).getName())) {
				return i;
			}
		}
		return -1;
	}

	private void saveEditing() {
		NameableCreator creator = creatorOf(editing);
		if (creator != null && panes.containsKey(editing)) {
			creator.setBean(editing, panes.get(editing).updateBean());
		}
	}

	private void edit(Nameable item) {
		saveEditing();
		editing = item;
		editPane.removeAll();
		NameableCreator creator = creatorOf(item);
		if (creator != null) {
			BasicBeanPane pane = paneOf(creator, item);
			if (pane != null) {
				pane.populateBean(creator.getBean(item));
				editPane.add(pane, BorderLayout.CENTER);
			}
		}
		editPane.revalidate();
		editPane.repaint();
	}

	private NameableCreator creatorOf(Nameable item) {
		for (int i = 0; item != null && i < creators.length; i++) {
			if (creators[i].accept(item)) {
				return creators[i];
			}
		}
		return null;
	}

	private BasicBeanPane paneOf(NameableCreator creator, Nameable item) {
		if (!panes.containsKey(item)) {
			try {
				panes.put(item, creator.getPaneClass().getDeclaredConstructor().newInstance());
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
				return null;
			}
		}
		return panes.get(item);
	}
}
