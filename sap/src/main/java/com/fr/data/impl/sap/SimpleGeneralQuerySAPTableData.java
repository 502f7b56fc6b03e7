/*
 * Builds a data model for one SAP table from a table name, a column text and a where text. All
 * three are resolved against one set of parameters and handed, with the inherited connection name,
 * to SimpleGeneralQuerySAPDataModel. The three texts are kept in XML as three child elements after
 * the base class's content.
 */
package com.fr.data.impl.sap;

import com.fr.base.ParameterHelper;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A data set over one transparent SAP table, read through RFC_READ_TABLE: the table name, the
 * chosen columns and the where text, each of which may hold ${parameters}.
 */
public class SimpleGeneralQuerySAPTableData extends SAPTableData {

	/**
	 * Child element names in the stored XML. The table name is an attribute of the first element,
	 * and the select and where texts are the bodies of the other two.
	 */
	private static final String ATTR_TAG = "SGSAPTableDataAttr";
	private static final String SELECT_TAG = "SCS";
	private static final String WHERE_TAG = "WCS";

	private String tableName;
	// 选择的列, 逗号或换行分隔
	private String selectClaus;
	// 条件子句
	private String whereClaus;

	public SimpleGeneralQuerySAPTableData() {
		super();
	}

	public String getTableName() {
		return this.tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getSelectClaus() {
		return this.selectClaus;
	}

	public void setSelectClaus(String selectClaus) {
		this.selectClaus = selectClaus;
	}

	public String getWhereClaus() {
		return this.whereClaus;
	}

	public void setWhereClaus(String whereClaus) {
		this.whereClaus = whereClaus;
	}

	/**
	 * Fills the parameters into the table name, the columns and the where text, as
	 * GeneralQuerySAPTableData does; a blank table name gives no model.
	 */
	public DataModel createDataModel(Calculator cal) {
		// The blank check comes before any parameter work, so a table with no name costs nothing
		// and yields null rather than an empty model.
		if (StringUtils.isBlank(this.tableName)) {
			return null;
		}
		// The parameters are worked out once from cal and shared by all three texts.
		ParameterProvider[] ps = this.processParameters(cal);
		// trim drops any spaces left around the name after the parameters are filled in.
		String table = ParameterHelper.analyzeCurrentContextTableData4Templatee(this.tableName, ps).trim();
		String[] ss = this.rightString(this.selectClaus, ps);
		String[] ws = this.rightString(this.whereClaus, ps);
		// Its return value is not used, so it works on the ws array itself before the model
		// receives it.
		this.rightWhereString(ws);
		return new SimpleGeneralQuerySAPDataModel(this.connectionName, table, ss, ws);
	}

	/**
	 * super goes first so the base class handles its own children. Among the rest, only the three
	 * known tags are read, and an absent attribute or value leaves that field as it was.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tmpVal, nodeName = reader.getTagName();
			if (ATTR_TAG.equals(nodeName)) {
				if ((tmpVal = reader.getAttrAsString("tableName", null)) != null) {
					this.setTableName(tmpVal);
				}
			} else if (SELECT_TAG.equals(nodeName)) {
				if ((tmpVal = reader.getElementValue()) != null) {
					this.setSelectClaus(tmpVal);
				}
			} else if (WHERE_TAG.equals(nodeName)) {
				if ((tmpVal = reader.getElementValue()) != null) {
					this.setWhereClaus(tmpVal);
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// The attribute element is written even when tableName is null. The select and where
		// elements are written only when their text is non-null, and readXML treats a missing
		// element as no change.
		writer.startTAG(ATTR_TAG).attr("tableName", this.tableName);
		writer.end();
		if (this.selectClaus != null) {
			writer.startTAG(SELECT_TAG);
			// The text is written as the element's body, which keeps newlines that separate
			// columns.
			writer.textNode(this.selectClaus);
			writer.end();
		}
		if (this.whereClaus != null) {
			writer.startTAG(WHERE_TAG);
			writer.textNode(this.whereClaus);
			writer.end();
		}
	}
}
