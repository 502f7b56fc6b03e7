// Stand-in for the designer's value pane: a chooser of its editors and the chosen editor.
package com.fr.design.editor;

import com.fr.design.dialog.BasicPane;
import com.fr.design.editor.editor.Editor;
import com.fr.design.event.UIObserverListener;
import com.fr.design.gui.icombobox.UIComboBox;
import com.fr.general.ComparatorUtils;

import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ValueEditorPane extends BasicPane {
	private final Editor[] editors;
	private final CardLayout cards = new CardLayout();
	private final JPanel center = new JPanel(cards);
	private final UIComboBox chooser;
	private final List<UIObserverListener> listeners = new ArrayList<UIObserverListener>();
	private Editor current;

	public ValueEditorPane(Editor<?>[] editors) {
		this.editors = editors;
		String[] names = new String[editors.length];
		for (int i = 0; i < editors.length; i++) {
			names[i] = editors[i].getName();
			center.add(editors[i], String.valueOf(i));
		}
		chooser = new UIComboBox(names);
		chooser.setPreferredSize(new java.awt.Dimension(90, chooser.getPreferredSize().height));
		chooser.addActionListener(e -> {
			int index = chooser.getSelectedIndex();
			if (index >= 0) {
				select(this.editors[index]);
			}
		});
		setLayout(new BorderLayout(2, 0));
		if (editors.length > 1) {
			add(chooser, BorderLayout.WEST);
		}
		add(center, BorderLayout.CENTER);
		current = editors.length > 0 ? editors[0] : null;
	}

	/** Shows the value in the first editor that takes it. */
	public void populate(Object value) {
		for (Editor editor : editors) {
			if (editor.accept(value)) {
				select(editor);
				editor.setValue(value);
				return;
			}
		}
	}

	/** Shows the value in the editor of that name. */
	public void populate(Object value, String editorName) {
		for (Editor editor : editors) {
			if (ComparatorUtils.equals(editor.getName(), editorName)) {
				select(editor);
				try {
					editor.setValue(value);
				} catch (ClassCastException e) {
					populate(value);
				}
				return;
			}
		}
		populate(value);
	}

	public Object update() {
		return current == null ? null : current.getValue();
	}

	/**
	 * The value and its name: for an editor that chooses a column by its 1-based index, the name
	 * of that column, otherwise the value again.
	 */
	public Object update(boolean isXMLA) {
		Object value = update();
		Object name = value;
		if (value instanceof Integer && current != null) {
			try {
				Method columnName = current.getClass().getMethod("getColumnNameAtIndex", int.class);
				name = columnName.invoke(current, ((Integer) value).intValue() - 1);
			} catch (Exception e) {
				name = value;
			}
		}
		return new Object[]{value, name};
	}

	public Editor getCurrentEditor() {
		return current;
	}

	public void registerChangeListener(UIObserverListener listener) {
		listeners.add(listener);
	}

	@Override
	protected String title4PopupWindow() {
		return "Value";
	}

	private void select(Editor editor) {
		if (editor == current) {
			return;
		}
		current = editor;
		for (int i = 0; i < editors.length; i++) {
			if (editors[i] == editor) {
				cards.show(center, String.valueOf(i));
				if (chooser.getSelectedIndex() != i) {
					chooser.setSelectedIndex(i);
				}
			}
		}
		for (UIObserverListener listener : listeners) {
			listener.doChange();
		}
	}
}
