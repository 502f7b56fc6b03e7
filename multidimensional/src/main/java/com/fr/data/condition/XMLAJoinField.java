/*
 * Pairs one condition with the AND or OR code that links it to the conditions before it, and
 * round-trips both through XML. The concrete class of the condition is written as the class
 * attribute, so that readXML can create the same subtype (a single node or a nested XMLAListField)
 * before that object reads its own element.
 */
package com.fr.data.condition;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A condition inside an {@link XMLAListField} with the way it joins the conditions before it.
 */
public class XMLAJoinField implements XMLable {

	private static final long serialVersionUID = -1046339416387618375L;

	public static final int AND = 0;
	public static final int OR = 1;

	public static final String XML_TAG = "JoinField";

	private int join = AND;
	private XMLATreeNodeField field;

	public XMLAJoinField() {
	}

	public XMLAJoinField(int join, XMLATreeNodeField field) {
		this.join = join;
		this.field = field;
	}

	public int getJoin() {
		return join;
	}

	public void setJoin(int join) {
		this.join = join;
	}

	public XMLATreeNodeField getField() {
		return field;
	}

	public void setField(XMLATreeNodeField field) {
		this.field = field;
	}

	public void readXML(XMLableReader reader) {
		if (!reader.isChildNode() || !ComparatorUtils.equals(reader.getTagName(), XML_TAG)) {
			return;
		}
		// A missing join attribute reads as AND.
		this.join = reader.getAttrAsInt("join", AND);
		String className = reader.getAttrAsString("class", null);
		// With no class attribute, the field keeps whatever it held before.
		if (className == null) {
			return;
		}
		try {
			// The class comes from the XML and is created with its no-argument constructor. If
			// that fails or the cast fails, the error is logged and field is left unchanged.
			XMLATreeNodeField readField = (XMLATreeNodeField) GeneralUtils.classForName(className).newInstance();
			reader.readXMLObject(readField);
			this.field = readField;
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// The element is written even when field is null, and it then carries only the join code.
		writer.startTAG(XML_TAG).attr("join", join);
		if (field != null) {
			writer.attr("class", field.getClass().getName());
			field.writeXML(writer);
		}
		writer.end();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof XMLAJoinField && ((XMLAJoinField) obj).join == join
				&& ComparatorUtils.equals(((XMLAJoinField) obj).field, field);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: the same join code and equal fields give the same hash.
		return join * 31 + (field == null ? 0 : field.hashCode());
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The nested condition is cloned too, so editing the copy's values does not touch this
		// one.
		XMLAJoinField cloned = (XMLAJoinField) super.clone();
		if (field != null) {
			cloned.field = (XMLATreeNodeField) field.clone();
		}
		return cloned;
	}

	@Override
	public String toString() {
		return (join == AND ? "AND " : "OR ") + field;
	}
}
