package com.fr.design.editor.editor;

import com.fr.design.gui.icombobox.UIComboBox;
import com.fr.general.Inter;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Arrays;

/**
 * Chooses one of the names of a cube (dimension levels or measures) or of a BI package (fields).
 * Its value is the 1-based index of the chosen name; a name given as the value selects it.
 */
public class XMLANameEditor extends Editor<Object> {

	private String[] names;
	private UIComboBox nameComboBox;

	public XMLANameEditor(String[] names) {
		this(names, Inter.getLocText("FR-Designer_Measure"));
	}

	public XMLANameEditor(String[] names, String name) {
		// A null array becomes an empty one, so the combo box and the index checks still work.
		this.names = names == null ? new String[0] : names;
		this.setName(name);
		this.setLayout(new BorderLayout());
		nameComboBox = new UIComboBox(this.names);
		this.add(nameComboBox, BorderLayout.CENTER);
	}

	public void addActionListener(ActionListener listener) {
		nameComboBox.addActionListener(listener);
	}

	/**
	 * @param index 0-based
	 * @return the name at the index, "" when there is none
	 */
	public String getColumnNameAtIndex(int index) {
		return index >= 0 && index < names.length ? names[index] : "";
	}

	/**
	 * @return the 1-based index of the chosen name, 0 when none is chosen
	 */
	@Override
	public Integer getValue() {
		// getSelectedIndex is -1 when nothing is selected, which gives 0 here.
		return Integer.valueOf(nameComboBox.getSelectedIndex() + 1);
	}

	/**
	 * Selects a name, given as itself or as its 1-based index.
	 */
	@Override
	public void setValue(Object value) {
		if (value instanceof Integer) {
			// An index that is out of range leaves the selection unchanged. So does a name that is
			// not in the list.
			int index = ((Integer) value).intValue() - 1;
			if (index >= 0 && index < names.length) {
				nameComboBox.setSelectedIndex(index);
			}
		} else if (value != null && Arrays.asList(names).contains(value.toString())) {
			nameComboBox.setSelectedItem(value.toString());
		}
	}

	@Override
	public boolean accept(Object value) {
		// Only a String that is one of the names is accepted. setValue also takes an Integer
		// index, but accept rejects it.
		return value instanceof String && Arrays.asList(names).contains(value);
	}

	@Override
	public String getIconName() {
		return "type_column";
	}
}
