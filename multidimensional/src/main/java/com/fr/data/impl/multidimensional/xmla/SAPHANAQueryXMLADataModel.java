package com.fr.data.impl.multidimensional.xmla;

/**
 * The rows of an MDX query on a SAP HANA XMLA server; the rows are read as for SSAS.
 */
public class SAPHANAQueryXMLADataModel extends SSASQueryXMLADataModel {

	/**
	 * Arguments pass straight through; this type adds no behaviour.
	 */
	public SAPHANAQueryXMLADataModel(String connectionName, String mdxStatement, boolean isCustomMdxState) {
		super(connectionName, mdxStatement, isCustomMdxState);
	}
}
