/*
 * Runs a SAP table query given as select, from and where clause arrays and serves the result as a
 * table. The constructor derives the column names from the select entries at once. The rows are
 * fetched lazily on the first getRowCount or getValueAt call and cached until release. Below Java
 * 5 the fetch goes through SAPUtils; otherwise it goes through SAPUtilsJDK5, which is loaded by
 * reflection.
 */
package com.fr.data.impl.sap;

import com.fr.data.AbstractDataModel;
import com.fr.general.GeneralUtils;
import com.fr.general.data.TableDataException;
import com.fr.stable.StableUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GeneralQuerySAPDataModel extends AbstractDataModel{
	
	private String connectionName ;

	// 查询子句
	private String selectClausV6[]; 
	private String fromClausV6[];
	private String whereClausV6[];
	private String[] colNames;
	
	private List data = null;
	
	private static final int JDK5 = 5 ;
	/**
	 * The length of " AS ", so the column name starts just after the keyword.
	 */
	private static final int AS_LENGTH = 4;
	
	public GeneralQuerySAPDataModel(String connName,String[] select,String[] from,String[] where){
		this.connectionName = connName;
		this.selectClausV6 = select;
		this.fromClausV6 = from ;
		this.whereClausV6 = where ;
		this.dealColNames(selectClausV6);
	}
	
	//处理字段名,有as则用as后面的为列名,无as有表名则用~后的为列名,特殊字符的不做处理...
	private void dealColNames(String[] selects){
		// Matching ignores case because it searches an upper-cased copy. For example, "MARA~MATNR
		// as mat" gives the column mat and "MARA~MATNR" gives MATNR, while an entry with neither
		// form keeps its whole text as the name.
		colNames = new String[selects.length];
		int s = -1;
		for(int i = 0; i < selects.length; i++){
			String us = selects[i].toUpperCase();
			if((s = us.indexOf(" AS ")) > -1){
				colNames[i] = selects[i].substring(s + AS_LENGTH).trim();
				// The alias is cut from the caller's array in place, so the query sees only the
				// field expression, here "MARA~MATNR".
				selects[i] = selects[i].substring(0, s).trim();
			}else if((s = us.indexOf("~")) > -1){
				colNames[i] = selects[i].substring(s + 1).trim();
			}else{
				colNames[i] = selects[i];
			}
		}
	}
	
	/**
	 * 返回数据集的列数 
	 *
	 */
	public int getColumnCount() throws TableDataException {
		return colNames == null? 0 : colNames.length;
	}

	/**
	 * 返回数据集的列名 
	 *
	 * @param columnIndex 第columnIndex列，从0开始
	 *
	 */
	public String getColumnName(int columnIndex) throws TableDataException {
		return colNames == null? null : colNames[columnIndex];
	}

	/**
	 *  返回数据集的行数 
	 *
	 */
	public int getRowCount() throws TableDataException {
		this.initData();
		return this.data.size();
	}

	/**
	 * 返回第rowIndex行,columIndex列的值
	 *
	 * @param rowIndex 第rowIndex行,从0开始  
	 * @param columnIndex 第columnIndex列,从0开始  
	 */
	public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
		this.initData();
		return columnIndex < 0 ? null : (hasRow(rowIndex) ? ((Object[])data.get(rowIndex))[columnIndex] : null);
		
	}
	
	/**
	 *  初始化数据集
	 *
	 */
   private void initData() throws TableDataException{
   	// Null means the rows have not been fetched yet; on failure it is reset to null so a later
   	// call retries.
   	if(data == null){
		data = new ArrayList();
		try{
	   		if(StableUtils.getMajorJavaVersion() < JDK5) {	
  					SAPUtils.extractTableData(connectionName, selectClausV6, fromClausV6,whereClausV6, data);
	   		}
	   		else {
	   			Class SAPUtilsJDK5Class = GeneralUtils.classForName("com.fr.data.impl.sap.SAPUtilsJDK5");
	   			Method method = SAPUtilsJDK5Class.getMethod("extractTableData", new Class[]{String.class, String[].class, String[].class, String[].class, List.class});
  					method.invoke(SAPUtilsJDK5Class, new Object[]{connectionName, selectClausV6, fromClausV6,whereClausV6, data});
  				}
		} catch (Exception e) {
			data = null;
			throw new TableDataException(e.getMessage(), e);
		} 
   	}
	
   }
	
   /**
    *  释放连接资源
    *
    */
   public void release()  throws Exception {
   	  if(data != null){
   	  	data.clear();
   	  	data = null;
   	  }
   }
}
