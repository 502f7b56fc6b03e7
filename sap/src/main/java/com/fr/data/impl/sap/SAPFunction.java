/*
 * Holds one SAP function's number, name, group, application and description; each setter returns
 * this so calls chain, and toTableModelData gives the values as one row in that order.
 */
package com.fr.data.impl.sap;

public class SAPFunction {
	private String no;			// 序号
	private String name;			// 函数名
	private String group;		// 函数组
	private String application;	// 应用
	private String description;	// 描述

	public SAPFunction setNO(String no) {
		this.no = no;
		return this;
	}

	public SAPFunction setName(String name) {
		this.name = name;
		return this;
	}

	public SAPFunction setGroup(String group) {
		this.group = group;
		return this;
	}

	public SAPFunction setApplication(String application) {
		this.application = application;
		return this;
	}

	public SAPFunction setDescription(String description) {
		this.description = description;
		return this;
	}
	
	public String[] toTableModelData(){
		return new String[] { no, name, group, application, description};
	}
}
