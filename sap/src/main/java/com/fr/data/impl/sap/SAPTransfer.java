/*
 * Describes one transfer of an SAP table data source into a database table: the source name, the
 * target connection name, the target Table, a submit type and an ordered list of column configs.
 * readXML and writeXML store it under a SAPTRANSFER tag with the table and column configs as
 * children, and clone gives the copy its own list and its own table.
 */
package com.fr.data.impl.sap;

import com.fr.data.core.db.dml.Table;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class SAPTransfer implements XMLable{
	
	/**
	 * xml类名.
	 */
	public final static String XML_TAG = "SAPTRANSFER";
	
	/**
	 * 普通插入数据
	 */
	public static final int SUBMIT_TYPE_INSERT = 0;
	/**
	 * 智能判断插入或更新
	 */
	public static final int SUBMIT_TYPE_INTELLI = 1;
	/**
	 * 直接更新
	 */
	public static final int SUBMIT_TYPE_UPDATE = 2;
	/**
	 * 直接删除
	 */
	public static final int SUBMIT_TYPE_DELETE = 3;
	
	/**
	 * SAPTable数据源名称
	 */
	private String SAPTableDataName;

	/**
	 * 导出的数据库名称
	 */
	private String exportDataBaseName;
	/**
	 * 导出的数据库表
	 */
	private Table exportTable;
	
	/**
	 * 导出的提交类型
	 */
	private int submitType = SUBMIT_TYPE_INSERT;
	
	/**
	 * Ordered list of SAPTransferColumnConfig objects; indexes follow the order of addition, and
	 * writeXML writes them in that order.
	 */
	private List columnConfigList = new ArrayList();
	
	/**
	 * @return the SAPTableDataName
	 */
	public String getSAPTableDataName() {
		return SAPTableDataName;
	}

	/**
	 * @param sapTableDataName
	 *            the SAPTableDataName to set
	 */
	public void setSAPTableDataName(String sapTableDataName) {
		SAPTableDataName = sapTableDataName;
	}

	/**
	 * 得到导出数据库连接的名称.
	 * 
	 * @return 数据库的名称.
	 */
	public String getExportDataBaseName() {
		return exportDataBaseName;
	}

	/**
	 * 设置导出数据库连接的名称.
	 * 
	 * @param exportDataBaseName
	 */
	public void setExportDataBaseName(String exportDataBaseName) {
		this.exportDataBaseName = exportDataBaseName;
	}

	/**
	 * 返回数据库表相关信息.
	 * 
	 * @return 数据库表.
	 */
	public Table getExportTable() {		
		return this.exportTable;
	}

	/**
	 * 设置导出数据库的表.
	 * 
	 * @param table 当前的数据库表.
	 */
	public void setExportTable(Table table) {			
		this.exportTable = table;
	}

	public int getColumnConfigCount() {
		return columnConfigList.size();
	}

	public void addColumnConfig(SAPTransferColumnConfig config) {
		columnConfigList.add(config);
	}

	public SAPTransferColumnConfig getColumnConfig(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to getColumnConfigCount minus
		// one.
		return (SAPTransferColumnConfig) columnConfigList.get(index);
	}

	public void removeAllColumnConfig() {
		columnConfigList.clear();
	}
	
	public SAPTransferColumnConfig[] getColumnConfigs() {		
		// Returns a new array, so changing it leaves the list untouched.
		return (SAPTransferColumnConfig[]) columnConfigList.toArray(new SAPTransferColumnConfig[0]);
	}

	/**
	 * @return the submitType
	 */
	public int getSubmitType() {
		return submitType;
	}

	/**
	 * @param submitType the submitType to set
	 */
	public void setSubmitType(int submitType) {
		this.submitType = submitType;
	}

	/**
	 * 从xml文件中读取
	 * 
	 * @param reader
	 *            XML读取流
	 * 
	 */
	public void readXML(XMLableReader reader) {
		// The attribute pass comes first and clears the column configs, so reading into a used
		// object does not append to old ones; a missing stype means SUBMIT_TYPE_INSERT.
		if (reader.isAttr()) {
			this.removeAllColumnConfig();
			SAPTableDataName = reader.getAttrAsString("sapname", null);
			exportDataBaseName = reader.getAttrAsString("dbname", null);
			submitType = reader.getAttrAsInt("stype", SUBMIT_TYPE_INSERT);
		} else if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// Table and SAPCC children are read into new objects and other child tags are ignored;
			// the Table is replaced, while each column config is appended.
			if ("Table".equals(tagName)) {
				exportTable = new Table();
				reader.readXMLObject(exportTable);
			} else if (SAPTransferColumnConfig.XML_TAG.equals(tagName)) {
				SAPTransferColumnConfig cc = new SAPTransferColumnConfig();
				reader.readXMLObject(cc);
				addColumnConfig(cc);
			}
		}
	}

	/**
	 * xml写出
	 */
	public void writeXML(XMLPrintWriter writer) {
		// The submit type is written as its number, which readXML reads back with getAttrAsInt.
		writer.startTAG(XML_TAG).attr("sapname", SAPTableDataName).attr("dbname", exportDataBaseName).attr("stype", submitType);
		//数据库表
		if(exportTable != null){
			exportTable.writeXML(writer);
		}
		for (int i = 0; i < columnConfigList.size(); i++) {
			((SAPTransferColumnConfig) columnConfigList.get(i)).writeXML(writer);
		}
		writer.end();
	}

	@Override
	public Object clone() throws CloneNotSupportedException{
		SAPTransfer s = (SAPTransfer)super.clone();
		// The copy gets a new list holding the same config objects, so adding or removing configs
		// does not touch the original, but changing a shared config does; the Table is cloned as
		// well.
		s.columnConfigList = new ArrayList();
		for (int i = 0; i < this.columnConfigList.size(); i++){
			s.columnConfigList.add(this.columnConfigList.get(i));
		}
		if (exportTable != null){
			s.exportTable = (Table)(exportTable.clone());
		}
		return s;
	}
}
