/*
 * Holds the settings shared by multidimensional data sets: the connection name, cube, measure and
 * dimension selections, query mode and filter tree. Parameters are stored in the inherited
 * parameters field. Both is...Data flags return false here for subclasses to override. readXML and
 * writeXML only delegate to the parent, so these fields are not read or written at this level.
 * clone deep-copies the filter tree.
 */
package com.fr.data.impl.multidimensional;

import com.fr.base.Parameter;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A data set over a multidimensional connection: the cube (or package), the chosen measures and
 * row dimensions, each a comma-separated list of dotted paths, the filter tree and the query mode
 * (stored as the localized label of the mode). Each subclass writes its own tag.
 */
public abstract class MultiDimensionTableData extends AbstractParameterTableData implements XMLable {

	private static final long serialVersionUID = -3520468526733475384L;

	private String connectionName;
	private String cube;
	private String selectMeasure;
	private String selectDimension;
	private String queryMode;
	private XMLATreeNodeField filterStatement;

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public String getCube() {
		return cube;
	}

	public void setCube(String cube) {
		this.cube = cube;
	}

	public String getSelectMeasure() {
		return selectMeasure;
	}

	public void setSelectMeasure(String selectMeasure) {
		this.selectMeasure = selectMeasure;
	}

	public String getSelectDimension() {
		return selectDimension;
	}

	public void setSelectDimension(String selectDimension) {
		this.selectDimension = selectDimension;
	}

	public String getQueryMode() {
		return queryMode;
	}

	public void setQueryMode(String queryMode) {
		this.queryMode = queryMode;
	}

	public XMLATreeNodeField getFilterStatement() {
		return filterStatement;
	}

	public void setFilterStatement(XMLATreeNodeField filterStatement) {
		this.filterStatement = filterStatement;
	}

	/**
	 * The array is stored as given, so later changes to it by the caller show up in this data set.
	 */
	public void setParams(Parameter[] params) {
		this.parameters = params;
	}

	public boolean isXMLAData() {
		return false;
	}

	public boolean isFineBIData() {
		return false;
	}

	@Override
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		MultiDimensionTableData cloned = (MultiDimensionTableData) super.clone();
		// EMPTY is compared by identity, so a clone of it would no longer count as "no condition".
		// It stays shared, and any other tree is cloned so the copy can be edited alone.
		if (filterStatement != null && filterStatement != XMLATreeNodeField.EMPTY) {
			cloned.filterStatement = (XMLATreeNodeField) filterStatement.clone();
		}
		return cloned;
	}
}
