/*
 * Stores one condition as a key value with an optional operator code, plus two slots that each
 * pair a value with an operator code. Values keep their type in XML: a parameter by name, a
 * formula by content, a date in milliseconds, and numbers, booleans and strings as text. readXML
 * checks the tag from getXMLTag, then calls readAttributes and readChild for each child element.
 * Subclasses override these hooks to read their own shape. toString renders parameters as ${name}.
 */
package com.fr.data.condition;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.core.Compare;
import com.fr.general.ComparatorUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;
import java.util.Date;

/**
 * One filter condition of a multidimensional data set: a key (a level or measure unique name, or
 * "table.field" for the BI cube server), an operator code of {@link Compare}, and up to two values
 * with their own bound operators (the BI number ranges). {@link XMLAListField} holds several.
 */
public class XMLATreeNodeField implements XMLable {

	private static final long serialVersionUID = 2760371358627614432L;

	/**
	 * No condition at all; compared by identity.
	 */
	public static final XMLATreeNodeField EMPTY = new XMLATreeNodeField();

	public static final String XML_TAG = "XMLATreeNodeField";

	private Object firstEditValue;
	private Integer firstCompare;
	/**
	 * Both arrays keep exactly two slots. The setters pad or truncate to 2, and readAttributes
	 * rebuilds compares with two entries.
	 */
	private Object[] editValues = new Object[2];
	private Integer[] compares = new Integer[2];
	private String valueEditName;

	public XMLATreeNodeField() {
	}

	/**
	 * @return true for a single condition, false for a list of conditions
	 */
	public boolean isNode() {
		return true;
	}

	public Object getFirstEditValue() {
		return firstEditValue;
	}

	public void setFirstEditValue(Object firstEditValue) {
		this.firstEditValue = firstEditValue;
	}

	public Integer getFirstCompare() {
		return firstCompare;
	}

	public void setFirstCompare(Integer firstCompare) {
		this.firstCompare = firstCompare;
	}

	public Object[] getEditValues() {
		return editValues;
	}

	public void setEditValues(Object... values) {
		// Arrays.copyOf pads with null or drops extra values. For example, ("a") gives [a, null],
		// (a, b, c) gives [a, b], and null gives [null, null].
		this.editValues = Arrays.copyOf(values == null ? new Object[0] : values, 2);
	}

	public Integer[] getCompares() {
		return compares;
	}

	public void setCompares(Integer... values) {
		this.compares = Arrays.copyOf(values == null ? new Integer[0] : values, 2);
	}

	public String getValueEditName() {
		return valueEditName;
	}

	public void setValueEditName(String valueEditName) {
		this.valueEditName = valueEditName;
	}

	protected String getXMLTag() {
		return XML_TAG;
	}

	/**
	 * Reads the element of this class's tag, which the caller has reached as a child node.
	 */
	public void readXML(XMLableReader reader) {
		// The tag comes from getXMLTag, so a subclass matches only its own element. The anonymous
		// reader passes each child element to readChild.
		if (!reader.isChildNode() || !ComparatorUtils.equals(reader.getTagName(), getXMLTag())) {
			return;
		}
		readAttributes(reader);
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader childReader) {
				if (childReader.isChildNode()) {
					readChild(childReader);
				}
			}
		});
	}

	protected void readAttributes(XMLableReader reader) {
		// Missing operator attributes read as null, matching writeInteger, which leaves null codes
		// out.
		this.valueEditName = reader.getAttrAsString("valueEditName", null);
		this.firstCompare = readInteger(reader, "firstCompare");
		this.compares = new Integer[]{readInteger(reader, "compare0"), readInteger(reader, "compare1")};
	}

	protected void readChild(XMLableReader reader) {
		if (ComparatorUtils.equals(reader.getTagName(), "FirstValue")) {
			this.firstEditValue = readValue(reader);
		} else if (ComparatorUtils.equals(reader.getTagName(), "EditValue")) {
			// A missing index means slot 0, and an index outside 0..1 is ignored.
			int index = reader.getAttrAsInt("index", 0);
			if (index >= 0 && index < editValues.length) {
				editValues[index] = readValue(reader);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("valueEditName", valueEditName);
		writeInteger(writer, "firstCompare", firstCompare);
		writeInteger(writer, "compare0", compares[0]);
		writeInteger(writer, "compare1", compares[1]);
		// Index -1 leaves out the index attribute, which marks the key value.
		writeValue(writer, "FirstValue", -1, firstEditValue);
		for (int i = 0; i < editValues.length; i++) {
			writeValue(writer, "EditValue", i, editValues[i]);
		}
		writer.end();
	}

	private static Integer readInteger(XMLableReader reader, String name) {
		String text = reader.getAttrAsString(name, null);
		// A blank or missing attribute gives null; non-numeric text throws NumberFormatException.
		return StringUtils.isBlank(text) ? null : Integer.valueOf(text.trim());
	}

	private static void writeInteger(XMLPrintWriter writer, String name, Integer value) {
		if (value != null) {
			writer.attr(name, value.intValue());
		}
	}

	/**
	 * A value is an element with its type and its text: a parameter by its name, a formula by
	 * its content, a date by its time in milliseconds.
	 */
	private static void writeValue(XMLPrintWriter writer, String tag, int index, Object value) {
		if (value == null) {
			return;
		}
		writer.startTAG(tag);
		if (index >= 0) {
			writer.attr("index", index);
		}
		// The order of the checks matters. Integer comes before Number, so integers keep their
		// type, while any other Number, such as a Long, is written as a double and reads back as a
		// Double.
		if (value instanceof ParameterProvider) {
			writer.attr("type", "parameter").attr("value", ((ParameterProvider) value).getName());
		} else if (value instanceof FormulaProvider) {
			writer.attr("type", "formula").attr("value", ((FormulaProvider) value).getContent());
		} else if (value instanceof Date) {
			writer.attr("type", "date").attr("value", String.valueOf(((Date) value).getTime()));
		} else if (value instanceof Integer) {
			writer.attr("type", "integer").attr("value", value.toString());
		} else if (value instanceof Number) {
			writer.attr("type", "double").attr("value", String.valueOf(((Number) value).doubleValue()));
		} else if (value instanceof Boolean) {
			writer.attr("type", "boolean").attr("value", value.toString());
		} else {
			writer.attr("type", "string").attr("value", value.toString());
		}
		writer.end();
	}

	private static Object readValue(XMLableReader reader) {
		// A missing type reads as a string, and a missing value reads as "". A parameter comes
		// back with only its name and a null value.
		String type = reader.getAttrAsString("type", "string");
		String text = reader.getAttrAsString("value", StringUtils.EMPTY);
		if (ComparatorUtils.equals(type, "parameter")) {
			return new Parameter(text, null);
		} else if (ComparatorUtils.equals(type, "formula")) {
			return new Formula(text);
		} else if (ComparatorUtils.equals(type, "date")) {
			// Non-numeric text for a date, integer or double throws a NumberFormatException.
			return new Date(Long.parseLong(text));
		} else if (ComparatorUtils.equals(type, "integer")) {
			return Integer.valueOf(text);
		} else if (ComparatorUtils.equals(type, "double")) {
			return Double.valueOf(text);
		} else if (ComparatorUtils.equals(type, "boolean")) {
			return Boolean.valueOf(text);
		}
		return text;
	}

	/**
	 * The text of a value as the condition shows it; a parameter is written as ${name}, so that
	 * the parameters of a filter can be found in its text.
	 */
	protected static String valueText(Object value) {
		if (value instanceof ParameterProvider) {
			return "${" + ((ParameterProvider) value).getName() + "}";
		}
		return String.valueOf(value);
	}

	@Override
	public String toString() {
		// With no key there is no condition to show, so the text is empty even if values are set.
		if (firstEditValue == null) {
			return StringUtils.EMPTY;
		}
		StringBuilder text = new StringBuilder(String.valueOf(firstEditValue));
		if (firstCompare != null) {
			text.append(' ').append(Compare.operator2String(firstCompare));
		}
		String separator = " ";
		// Null slots are skipped, and a slot's operator is shown only if it is set. For example,
		// key K with no operators and the values 5 and a parameter p gives "K 5, ${p}".
		for (int i = 0; i < editValues.length; i++) {
			if (editValues[i] == null) {
				continue;
			}
			text.append(separator);
			if (compares[i] != null) {
				text.append(Compare.operator2String(compares[i])).append(' ');
			}
			text.append(valueText(editValues[i]));
			separator = ", ";
		}
		return text.toString();
	}

	@Override
	public boolean equals(Object obj) {
		// The classes must match exactly, so a list never equals a single node even when every
		// field is null.
		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}
		XMLATreeNodeField other = (XMLATreeNodeField) obj;
		return ComparatorUtils.equals(firstEditValue, other.firstEditValue)
				&& ComparatorUtils.equals(firstCompare, other.firstCompare)
				&& Arrays.equals(editValues, other.editValues)
				&& Arrays.equals(compares, other.compares)
				&& ComparatorUtils.equals(valueEditName, other.valueEditName);
	}

	@Override
	public int hashCode() {
		// Built from the same fields as equals, so equal nodes hash alike.
		return Arrays.hashCode(new Object[]{firstEditValue, firstCompare, valueEditName})
				^ Arrays.hashCode(editValues) ^ Arrays.hashCode(compares);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		XMLATreeNodeField cloned = (XMLATreeNodeField) super.clone();
		// The arrays are copied but their elements are shared, so setting a slot in the copy
		// leaves this node unchanged.
		cloned.editValues = editValues.clone();
		cloned.compares = compares.clone();
		return cloned;
	}
}
