/*
 * Maps one target column of a transfer to a value and marks whether that column is a key. readXML
 * and writeXML keep the column name and key flag as attributes of a SAPCC tag and the value as a
 * child object, and equals compares all three.
 */
package com.fr.data.impl.sap;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 
 * SAPTransfer的配置对象.
 * 
 * 
 */

public class SAPTransferColumnConfig implements XMLable {

	public static final String XML_TAG = "SAPCC";

	/**
	 * 是否为主键列
	 */
	private boolean isKey;

	/**
	 * sapetl的列配置对象为 参数或者Const 这里封装为一个Object. 
	 */
	private Object value;

	/**
	 * etl的表的字段名称. 该字段应该对应一个数据库中的字段.
	 */	
	private String columnName;

	public SAPTransferColumnConfig() {
	}

	/**
	 * @param isKey
	 *            是否为主键列
	 * @param value
	 *            列的值
	 * @param columnName
	 *            映射的列名
	 */
	public SAPTransferColumnConfig(boolean isKey, Object value, String columnName) {
		this.isKey = isKey;
		this.value = value;
		this.columnName = columnName;
	}

	/**
	 * 返回是否为主键列.
	 * 
	 * @return 是否为主键列
	 */
	public boolean isKey() {
		return isKey;
	}

	/**
	 * 设置是否为主键列.
	 * 
	 * @param isKey
	 *            是否为主键列
	 */
	public void setKey(boolean isKey) {
		this.isKey = isKey;
	}

	/**
	 * 返回列的值.
	 * 
	 * @return 列的值
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * 设置列的值
	 * 
	 * @param value
	 *            列的值
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * 返回映射的列名称.
	 * 
	 * @return 列名称
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * 设置映射的列名称.
	 * 
	 * @param columnName
	 *            列名称
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	
	/**
	 * 读取xml
	 * @param reader xml 读取流
	 */
	public void readXML(XMLableReader reader) {
		String tmpVal = null;
		if (reader.isAttr()) {
			if ((tmpVal = reader.getAttrAsString("name", null)) != null) {
				columnName = tmpVal;
			}
			// isKey falls back to false when the attribute is absent, whereas a missing name keeps
			// the old column name.
			isKey = reader.getAttrAsBoolean("isKey", false);
		}

		if (reader.isChildNode()) {
			String tmpName = reader.getTagName();
			Object value;
			// Only a child named O carries the value; any other child tag sets the value to an
			// empty string.
			if ("O".equals(tmpName)) {
				value = GeneralXMLTools.readObject(reader);
			} else {
				value = "";
			}

			setValue(value);
		}
	}

	/**
	 * 写入xml
	 * @param writer xml输出流
	 */
	public void writeXML(XMLPrintWriter writer) {

		writer.startTAG(XML_TAG).attr("name", columnName).attr("isKey", isKey);

		// GeneralXMLTools writes the value inside the SAPCC tag, where readXML looks for it as a
		// child node.
		GeneralXMLTools.writeObject(writer, value);

		writer.end();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SAPTransferColumnConfig) {
			// Two configs are equal when the key flag, the column name and the value all match.
			if (((SAPTransferColumnConfig) obj).isKey == this.isKey
				&& ComparatorUtils.equals(((SAPTransferColumnConfig) obj).columnName, this.columnName)
				&& ComparatorUtils.equals(((SAPTransferColumnConfig) obj).value, this.value)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object clone() throws CloneNotSupportedException{
		// Shallow copy: the copy shares the same value object.
		return super.clone();
	}

}
