package com.fr.data.impl.sap;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * One import parameter of a BAPI, a row of the input table: its number, SAP name and type, the
 * Java data type, and the data set parameter bound to it.
 * Kept in XML as the attributes of its own SAPInput element.
 */
public class SAPInput implements XMLable {

	public static final String XML_TAG = "SAPInput";

	private String no;
	private String paraName;
	private String type;
	private String returnName;
	private String dataType;
	private String corresPara;

	public SAPInput() {
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getParaName() {
		return paraName;
	}

	public void setParaName(String paraName) {
		this.paraName = paraName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReturnName() {
		return returnName;
	}

	public void setReturnName(String returnName) {
		this.returnName = returnName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getCorresPara() {
		return corresPara;
	}

	public void setCorresPara(String corresPara) {
		this.corresPara = corresPara;
	}

	/**
	 * The reader stands on the SAPInput element itself, so all state comes from its attributes.
	 */
	public void readXML(XMLableReader reader) {
		// Each missing attribute sets its field to null, overwriting any earlier value rather than
		// keeping it.
		no = reader.getAttrAsString("no", null);
		paraName = reader.getAttrAsString("paraName", null);
		type = reader.getAttrAsString("type", null);
		returnName = reader.getAttrAsString("returnName", null);
		dataType = reader.getAttrAsString("dataType", null);
		corresPara = reader.getAttrAsString("corresPara", null);
	}

	public void writeXML(XMLPrintWriter writer) {
		// Attribute names here must stay equal to those in readXML, or a saved input loses that
		// field when read back.
		writer.startTAG(XML_TAG).attr("no", no).attr("paraName", paraName).attr("type", type)
				.attr("returnName", returnName).attr("dataType", dataType).attr("corresPara", corresPara);
		writer.end();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// A shallow copy is enough here because every field is an immutable String.
		return super.clone();
	}
}
