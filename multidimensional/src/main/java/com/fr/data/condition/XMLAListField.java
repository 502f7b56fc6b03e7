/*
 * Holds an ordered list of XMLAJoinField entries as one composite condition, and reports isNode
 * false so that callers treat it as a group. Reading goes through the inherited readXML, which
 * calls readAttributes once to clear the list and then readChild for each child element. Writing
 * emits each entry inside the list tag, and toString joins the entries with their join words.
 */
package com.fr.data.condition;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of conditions, each joined to the ones before it by AND or OR.
 */
public class XMLAListField extends XMLATreeNodeField {

	private static final long serialVersionUID = 8206906606848339217L;

	public static final String LIST_TAG = "XMLAListField";

	private List<XMLAJoinField> joinFields = new ArrayList<XMLAJoinField>();

	public XMLAListField() {
	}

	@Override
	public boolean isNode() {
		return false;
	}

	public int getJoinFieldCount() {
		return joinFields.size();
	}

	public XMLAJoinField getJoinField(int index) {
		return joinFields.get(index);
	}

	public void addJoinField(XMLAJoinField joinField) {
		joinFields.add(joinField);
	}

	public void clearJoinFields() {
		joinFields.clear();
	}

	@Override
	protected String getXMLTag() {
		return LIST_TAG;
	}

	@Override
	protected void readAttributes(XMLableReader reader) {
		// Clearing here means a second read replaces the list instead of appending to it.
		joinFields.clear();
	}

	@Override
	protected void readChild(XMLableReader reader) {
		XMLAJoinField joinField = new XMLAJoinField();
		joinField.readXML(reader);
		// XMLAJoinField.readXML ignores elements with other tags, so only JoinField children are
		// added.
		if (ComparatorUtils.equals(reader.getTagName(), XMLAJoinField.XML_TAG)) {
			joinFields.add(joinField);
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(LIST_TAG);
		for (XMLAJoinField joinField : joinFields) {
			joinField.writeXML(writer);
		}
		writer.end();
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		// The join code of the first entry is never shown. For example, [AND a, OR b, AND list(c,
		// AND d)] gives "a OR b AND (c AND d)". Parentheses mark nested lists, and a null field
		// adds nothing.
		for (int i = 0; i < joinFields.size(); i++) {
			XMLAJoinField joinField = joinFields.get(i);
			if (i > 0) {
				text.append(joinField.getJoin() == XMLAJoinField.AND ? " AND " : " OR ");
			}
			XMLATreeNodeField field = joinField.getField();
			boolean isList = field != null && !field.isNode();
			text.append(isList ? "(" : "").append(field == null ? "" : field.toString()).append(isList ? ")" : "");
		}
		return text.toString();
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only to another list with equal entries in the same order.
		return obj instanceof XMLAListField && ComparatorUtils.equals(((XMLAListField) obj).joinFields, joinFields);
	}

	@Override
	public int hashCode() {
		return joinFields.hashCode();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		XMLAListField cloned = (XMLAListField) super.clone();
		// The copy gets its own list of cloned entries, so adding to either list leaves the other
		// unchanged.
		cloned.joinFields = new ArrayList<XMLAJoinField>();
		for (XMLAJoinField joinField : joinFields) {
			cloned.joinFields.add((XMLAJoinField) joinField.clone());
		}
		return cloned;
	}
}
