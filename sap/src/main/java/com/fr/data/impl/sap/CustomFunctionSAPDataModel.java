/*
 * Serves the rows returned by one BAPI call as a table. The column count and names come straight
 * from the names given to the constructor. The rows are fetched lazily by initData on the first
 * getRowCount or getValueAt call and cached in tableData. Below Java 5 the fetch goes through
 * SAPUtils; otherwise it goes through SAPUtilsJDK5, which is loaded by reflection. release drops
 * the cache, so the next read fetches the rows again.
 */
package com.fr.data.impl.sap;

import com.fr.data.AbstractDataModel;
import com.fr.general.GeneralUtils;
import com.fr.general.data.TableDataException;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomFunctionSAPDataModel extends AbstractDataModel{
	
	private String connectionName ;
	private String bapiName ;
	private String choosedTable;
	private String[] columnNames ;
	private Map inputs ;

	private static final int JDK5 = 5 ;

	/**
	 * Null means the rows have not been fetched yet; each element is one row as an Object[] in
	 * column order.
	 */
	private List tableData = null;

	public CustomFunctionSAPDataModel(String connName,String bpName,String chTable,String[] colNames,Map inMap){
		this.connectionName = connName;
		this.bapiName = bpName ;
		this.choosedTable = chTable ;
		this.columnNames = colNames ;
		this.inputs = inMap;
	}
	
	/**
	 * 返回数据集的列数 
	 *
	 */
	public int getColumnCount() throws TableDataException {
		return columnNames == null? 0 : columnNames.length;
	}

	/**
	 * 返回数据集的列名 
	 *
	 * @param columnIndex 第columnIndex列，从0开始
	 *
	 */
	public String getColumnName(int columnIndex) throws TableDataException {
		return columnNames == null? null : columnNames[columnIndex];
	}

	/**
	 *  返回数据集的行数 
	 *
	 */
	public int getRowCount() throws TableDataException {
		this.initData();
		return this.tableData.size();
	}

	/**
	 * 返回第rowIndex行,columIndex列的值
	 *
	 * @param rowIndex 第rowIndex行,从0开始  
	 * @param columnIndex 第columnIndex列,从0开始  
	 */
	public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
		this.initData();
		// A negative column, or a row that hasRow rejects, yields null instead of throwing.
		return columnIndex < 0 ? null : (hasRow(rowIndex) ? ((Object[])tableData.get(rowIndex))[columnIndex] : null);
		
	}
	
	/**
	 *  初始化数据集
	 *
	 */
   private void initData() throws TableDataException{
   	if(tableData == null){
		tableData = new ArrayList();
		try{
			// With a blank table name nothing is fetched, so the model keeps an empty list,
			// reports zero rows and does not retry.
			if(StringUtils.isNotBlank(choosedTable)){
   				if(StableUtils.getMajorJavaVersion() < JDK5) {	
   					SAPUtils.getBapiTableData4DifferentJDK(connectionName, bapiName, inputs,choosedTable, columnNames, null, tableData);		
   				}
   				else {
   					Class SAPUtilsJDK5Class = GeneralUtils.classForName("com.fr.data.impl.sap.SAPUtilsJDK5");
   					// The lookup uses these exact seven parameter types, so the target method's
   					// signature must match them.
   					Method method = SAPUtilsJDK5Class.getMethod("getBapiTableData4DifferentJDK", new Class[]{String.class, String.class, Map.class, String.class, String[].class, List.class, List.class});
   					method.invoke(SAPUtilsJDK5Class, new Object[]{connectionName, bapiName, inputs,choosedTable, columnNames, null, tableData});
   				}
	   		}
		} catch (Exception e) {
			// Resetting to null lets a later call retry instead of keeping a half-filled list.
			tableData = null;
			throw new TableDataException(e.getMessage(), e);
		} 
   	}
	
   }
   
   /**
    *  释放连接资源
    *
    */
   public void release()  throws Exception {
   	  if(tableData != null){
   	  	tableData.clear();
   	  	tableData = null;
   	  }
   }
}
