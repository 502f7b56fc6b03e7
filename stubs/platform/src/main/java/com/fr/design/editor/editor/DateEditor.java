// Stand-in for the designer's date editor (yyyy-MM-dd); text that is not a date gives null.
package com.fr.design.editor.editor;

import com.fr.design.gui.itextfield.UITextField;

import java.awt.BorderLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateEditor extends Editor<Date> {
	private final UITextField field = new UITextField();

	public DateEditor() {
		this(true, "Date");
	}

	public DateEditor(boolean acceptNull, String name) {
		setName(name);
		setLayout(new BorderLayout());
		add(field, BorderLayout.CENTER);
	}

	public Date getValue() {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(field.getText().trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public void setValue(Date value) {
		field.setText(value == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(value));
	}

	public String getIconName() {
		return "type_date";
	}

	@Override
	public boolean accept(Object object) {
		return object instanceof Date;
	}
}
