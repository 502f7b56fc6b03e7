// Stand-in for the platform's typed value XML: a value written as an "O" element and read back with its type.
package com.fr.general.xml;

import com.fr.base.Formula;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Date;

public class GeneralXMLTools {
	/** Reads the value of the current "O" element; an unknown type gives its text. */
	public static Object readObject(XMLableReader reader) {
		String type = reader.getAttrAsString("t", "S");
		if ("DSColumn".equals(type)) {
			return new DSColumn(reader.getAttrAsString("dsName", null), reader.getAttrAsString("column", null));
		}
		String text = reader.getElementValue();
		if ("I".equals(type)) {
			return Integer.valueOf(text);
		} else if ("L".equals(type)) {
			return Long.valueOf(text);
		} else if ("D".equals(type)) {
			return Double.valueOf(text);
		} else if ("B".equals(type)) {
			return Boolean.valueOf(text);
		} else if ("Date".equals(type)) {
			return new Date(Long.parseLong(text));
		} else if ("F".equals(type)) {
			return new Formula(text);
		}
		return text;
	}

	/** Writes the value as an "O" element with its type; null writes nothing, and other types are written as their text. */
	public static void writeObject(XMLPrintWriter writer, Object value) {
		if (value == null) {
			return;
		}
		if (value instanceof DSColumn) {
			DSColumn column = (DSColumn) value;
			writer.startTAG("O").attr("t", "DSColumn").attr("dsName", column.getDSName()).attr("column", column.getColumnName()).end();
			return;
		}
		String type = "S";
		String text = value.toString();
		if (value instanceof Integer) {
			type = "I";
		} else if (value instanceof Long) {
			type = "L";
		} else if (value instanceof Double) {
			type = "D";
		} else if (value instanceof Boolean) {
			type = "B";
		} else if (value instanceof Date) {
			type = "Date";
			text = String.valueOf(((Date) value).getTime());
		} else if (value instanceof Formula) {
			type = "F";
			text = ((Formula) value).getContent();
		}
		writer.startTAG("O").attr("t", type).textNode(text).end();
	}
}
