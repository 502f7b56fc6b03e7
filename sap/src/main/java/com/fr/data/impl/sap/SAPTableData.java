/*
 * Base for SAP table data sources: it adds a connection name, saved under a SAPTableDataAttr
 * child, to the parameter table data it extends, and gives subclasses helpers for text the user
 * types. rightString splits comma and line separated input into trimmed items with parameters
 * resolved, rightWhereString pads equals signs in conditions, and getFormatString joins items back
 * with commas.
 */
package com.fr.data.impl.sap;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.ComparatorUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class SAPTableData extends AbstractParameterTableData implements XMLable {

	protected String connectionName;

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
	
	public String getConnectionName() {
		return this.connectionName;
	}
	
	public void setParameters(Parameter[] parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * Adds name to the list when this data source uses the connection nameWillBeRemove; otherwise
	 * the list is left unchanged.
	 */
	public void registerNoPrivilege(ArrayList <String> toBeRemoveList, String nameWillBeRemove, String name){
		String connName = this.getConnectionName();
		if (ComparatorUtils.equals(nameWillBeRemove, connName)){
			toBeRemoveList.add(name);
		}
	}

	@Override
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		String tmpVal;
		if (reader.isChildNode() && reader.getTagName().equals("SAPTableDataAttr")){
			// A missing connectionName attribute keeps the current value rather than clearing it.
			if((tmpVal = reader.getAttrAsString("connectionName", null))!=null){
				this.setConnectionName(tmpVal);
			}
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		
		writer.startTAG("SAPTableDataAttr");
		if (this.connectionName != null){
			writer.attr("connectionName", this.getConnectionName());
		}
		writer.end();
	}
	
	/**
	 * 处理输入的类似多行的字符串, 以去除头尾空余字符
	 * @param str: 多行字符串
	 * @param ps: 该表中的参数.
	 */
	protected String[] rightString(String str, ParameterProvider[] ps) {
		// Blank input gives null, not an empty array. Example: A, B followed by a newline and C
		// first splits at the comma into A and B-newline-C, then at the line breaks into A, B and
		// C; blank pieces are dropped.
		if (StringUtils.isBlank(str)) {
			return null;
		}
		str = str.replaceAll("\t", " ");
		String[] strs = str.split(",");
		String[] ss = new String[strs.length];
		for (int i = 0; i < ss.length; i++) {
			if (StringUtils.isBlank(strs[i])) {
				ss[i] = trimString(strs[i]);
			} else {
				// Only non-blank pieces go through parameter analysis with ps; blank ones are only
				// trimmed and are later dropped by split.
				ss[i] = trimString(ParameterHelper.analyzeCurrentContextTableData4Templatee(strs[i], ps));
			}
		}
		List list = split(Arrays.asList(ss), "\n");
		list = split(list, "\r");
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * 在引号之外的等号两侧补上空格
	 * @param wstr 条件字符串数组, 原地修改
	 */
	protected void rightWhereString(String[] wstr) {

		if (wstr == null) {
			return;
		}
		// check is zero only outside quotes: each single quote adds minus one and plus one in
		// turn, and double quotes likewise, so equals signs inside quotes stay untouched. The
		// quote state carries from one array element to the next. Example: a='x=y' becomes a =
		// 'x=y'.
		int check = 0;
		int one = -1;
		int dou = -1;
		for (int i = 0; i < wstr.length; i++) {
			if (wstr[i] != null) {
				StringBuffer sb = new StringBuffer();
				for (int j = 0; j < wstr[i].length(); j++) {
					char c = wstr[i].charAt(j);
					if (c == '=' && check == 0) {
						if (j > 0 && wstr[i].charAt(j - 1) != ' ') {
							sb.append(' ');
						}
						sb.append(c);
						if (j < wstr[i].length() - 1 && wstr[i].charAt(j + 1) != ' ') {
							sb.append(' ');
						}
					} else {
						if (c == '\'') {
							check += one;
							one = -one;
						} else if (c == '"') {
							check += dou;
							dou = -dou;
						}
						sb.append(c);
					}
				}
				wstr[i] = sb.toString();
			}
		}
	}

	/**
	 * Splits each string of the list by the regular expression del and keeps only the non-blank
	 * pieces, trimmed; blank list entries are skipped.
	 */
	private List split(List strList, String del) {
		List list = new ArrayList();
		for (int i = 0; i < strList.size(); i++) {
			String s = (String) strList.get(i);
			if (StringUtils.isNotBlank(s)) {
				String[] strs = s.split(del);
				for (int j = 0; j < strs.length; j++) {
					if (StringUtils.isNotBlank(strs[j])) {
						list.add(trimString(strs[j]));
					}
				}
			}
		}
		return list;
	}

	/**
	 * 处理String头尾空余字符串
	 * @param str：待处理字符串.
	 * @return 返回处理之后的字符串
	 */
	protected String trimString(String str) {
		if (str != null) {
			return str.trim();
		}
		return null;
	}
	
	/**
	 * 将多行的字符串转化为单行字符串. 中间用逗号隔开
	 * @param unFormat 多行的数组
	 * @return 单行的字符串
	 */
	protected String getFormatString(String[] unFormat){
		// A null or empty array gives null; otherwise items are joined with commas, so A, B and C
		// become A,B,C.
		if(ArrayUtils.isEmpty(unFormat)){
			return null;
		} else {
			String formated = unFormat[0];
			if(unFormat.length > 1){
				for(int i=1; i<unFormat.length; i++){
					formated += ("," + unFormat[i]);
				}
				return formated;
			} else{
				return formated;
			}
		}
	}
	
}
