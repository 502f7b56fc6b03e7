package com.fr.data.impl.sap;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * One column of the BAPI result table chosen for a data set: its number, name, SAP type and Java
 * data type. Kept in XML as the attributes of its own SAPOutput element.
 */
public class SAPOutput implements XMLable {

	public static final String XML_TAG = "SAPOutput";

	private String no;
	private String colName;
	private String type;
	private String dataType;

	public SAPOutput() {
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * The column order is no, colName, type, dataType; the output table model reads rows back by
	 * these positions.
	 */
	public String[] toTableModelData() {
		// Null fields are placed in the array as null, not as empty strings.
		return new String[] { no, colName, type, dataType };
	}

	/**
	 * The reader stands on the SAPOutput element itself, so all state comes from its attributes.
	 */
	public void readXML(XMLableReader reader) {
		// A missing attribute sets its field to null, replacing any earlier value.
		no = reader.getAttrAsString("no", null);
		colName = reader.getAttrAsString("colName", null);
		type = reader.getAttrAsString("type", null);
		dataType = reader.getAttrAsString("dataType", null);
	}

	public void writeXML(XMLPrintWriter writer) {
		// Attribute names must stay equal to those read in readXML, or a saved column loses that
		// field when read back.
		writer.startTAG(XML_TAG).attr("no", no).attr("colName", colName).attr("type", type).attr("dataType", dataType);
		writer.end();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// A shallow copy is enough because all fields are immutable Strings.
		return super.clone();
	}
}
