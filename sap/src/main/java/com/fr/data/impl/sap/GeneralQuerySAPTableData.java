/*
 * Holds the select, from and where clauses of a SAP table query as text, saved and restored as XML
 * child elements. createDataModel resolves the parameters in each clause and hands the resulting
 * arrays to GeneralQuerySAPDataModel. Before that, it rewrites table aliases in the select list
 * back to table names, taken from "table AS alias" forms in the from clause. With a blank select
 * or from clause it returns null instead of a model.
 */
package com.fr.data.impl.sap;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneralQuerySAPTableData extends SAPTableData {
	
	// 查询子句
	private String selectClausV6;
	private String fromClausV6;
	private String whereClausV6;
	
    
    /**
     * 构造函数
     */
    public GeneralQuerySAPTableData(){
    	super();
    }
    
    /**
     * SCSV6
     * @return SCSV6
     */
    public String getSelectClausV6(){
    	return this.selectClausV6;
    }
    
    /**
     * SCSV6
     * @param s SELECT
     */
    public void setSelectClausV6(String s){
    	this.selectClausV6 = s;
    }
    
    /**
     * FCSV6
     * @return FCSV6
     */
    public String getFromClausV6(){
    	return this.fromClausV6;
    }
    
    /**
     * setFromClausV6
     * @param f FCSV6
     */
    public void setFromClausV6(String f){
    	this.fromClausV6 = f;
    }
    
    /**
     * getWhereClausV6
     * @return WCSV6
     */
    public String getWhereClausV6(){
    	return this.whereClausV6;
    }
    
    /**
     * setWhereClausV6
     * @param w WCSV6
     */
    public void setWhereClausV6(String w){
    	this.whereClausV6 = w;
    }
    
    public DataModel createDataModel(Calculator cal) {
			if(StringUtils.isBlank(this.selectClausV6) || StringUtils.isBlank(this.fromClausV6))
				return null;
    		// 在转字符前,先进行参数过滤
    		ParameterProvider[] ps =  this.processParameters(cal) ;
    		
    		String[] ss = this.rightString(this.selectClausV6, ps);
    		String[] fs = this.rightString(this.fromClausV6, ps);
    		// 把别名替换回表名,用表名~字段名查找

    		if(fs != null && ss != null){
    			// Maps "alias~" to "table~"; for example, from "MARA AS m INNER JOIN MAKT AS t"
    			// gives {m~=MARA~, t~=MAKT~}, so the select entry "m~MATNR" becomes "MARA~MATNR".
    			Map nameMap = new HashMap();
    			for(int i = 0; i < fs.length; i++){
    				this.matchName(fs[i], nameMap);
    			}
    			// Only a whole alias right before "~" is replaced, and each place once
    			Pattern alias = Pattern.compile("(?<![\\w/])[\\w/]+~");
    			for(int i = 0; i < ss.length; i++){
    				Matcher m = alias.matcher(ss[i]);
    				StringBuffer sb = new StringBuffer();
    				while(m.find()){
    					// A name with no alias entry is put back unchanged, and quoteReplacement
    					// keeps any $ or \ in a table name literal.
    					String table = (String)nameMap.get(m.group());
    					m.appendReplacement(sb, Matcher.quoteReplacement(table == null ? m.group() : table));
    				}
    				m.appendTail(sb);
    				ss[i] = sb.toString();
    			}
    		}
    		// 由于where比较特别,这儿不处理单引号
    		String[] ws = this.rightString(this.whereClausV6, ps);
    		this.rightWhereString(ws);
    		
    		return new GeneralQuerySAPDataModel(this.connectionName,ss,fs,ws);
    }
    
    
    //匹配别名,检测 表名 as 别名 形式并填入 别名~ -> 表名~
    private void matchName(String str,Map nameMap){
    	int i = -1;
    	String us = str.toUpperCase();
		// Each pass finds the next " AS " in the remaining text, ignoring case; one found at
		// position 0 stops the loop, since no table name can come before it.
		while((i = us.indexOf(" AS ", 0)) > 0){
			int s = i - 1;
			int b = -1;
			String bname = null;
			// Walks back over spaces to the last character of the preceding word, then on to the
			// space before that word; the name is cut from str, so it keeps its original case.
			for( ; s >= 0; s--){
				if(str.charAt(s) == ' '){
					if(b > 0){
						break;
					}
				}else{
					if(b < 0){
						b = s;
					}
				}
			}
			if(b > 0){
				bname = str.substring(s + 1, b + 1);
			}
			int e = i + 4;
			b = -1;
			String ename = null;
			// Walks forward past the spaces after the keyword and takes the next word, up to a
			// space or the end of the text, as the alias.
			for( ; e < str.length(); e++){
				if(str.charAt(e) == ' '){
					if(b > 0){
						break;
					}
				}else{
					if(b < 0){
						b = e;
					}
				}
			}
			if(b > 0){
				ename = str.substring(b, e);
			}
			if(bname != null && ename != null){
				nameMap.put(ename + "~", bname + "~");
			}
			// Both copies are cut past the keyword together, so their indexes stay aligned for the
			// next pass.
			us = us.substring(i + 4);
			str = str.substring(i + 4);
		}
    }
    
    
    public void readXML(XMLableReader reader) {
    	super.readXML(reader);
    	if (reader.isChildNode()) {
            String tmpVal = null, nodeName = reader.getTagName();
            if ("SCSV6".equals(nodeName)) {
                if ((tmpVal=reader.getElementValue())!=null) {
                    this.setSelectClausV6(tmpVal);
                }
            } else if ("WCSV6".equals(nodeName)) {
                if ((tmpVal=reader.getElementValue())!=null) {
                    this.setWhereClausV6(tmpVal);
                }
            } else if ("FCSV6".equals(nodeName)) {
                if ((tmpVal=reader.getElementValue())!=null) {
                    this.setFromClausV6(tmpVal);
                }
            }
    	}
    }
    
    public void writeXML(XMLPrintWriter writer) {
    	super.writeXML(writer);
    	// Only non-null clauses are written, and readXML leaves a clause unchanged when its
    	// element is absent.
    	if(this.selectClausV6 != null){
    		writer.startTAG("SCSV6");
    		writer.textNode(this.selectClausV6);
    		writer.end();
    	}
    	if(this.fromClausV6 != null){
    		writer.startTAG("FCSV6");
    		writer.textNode(this.fromClausV6);
    		writer.end();
    	}
    	if(this.whereClausV6 != null){
    		writer.startTAG("WCSV6");
    		writer.textNode(this.whereClausV6);
    		writer.end();
    	}
    }
    
}
