/*
 * Defines FineBI cube table data. It stores the connection, cube, measure, dimension, query mode
 * and an optional filter field as attributes of a FINEBITableDataAttr child tag, and builds a
 * FineBiCubeDataModel from them. The cube is passed as the model's package name, selectDimension
 * as its dimensions and selectMeasure as its targets.
 */
package com.fr.data.impl.multidimensional.finebi;

import com.fr.base.Parameter;
import com.fr.data.TableDataSource;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.multidimensional.MultiDimensionTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * FineBi多维数据集,维表,事实表,参数和Condition.
 */
public class FineBiCubeTableData extends MultiDimensionTableData {

	private static final long serialVersionUID = 3613990513813670479L;
	
	public static final String FINEBI_TABLE_TAG = "FINEBITableDataAttr";

	public void setParams(Parameter[] params) {
		this.parameters = params;

	}

	/**
	 * Builds a model with a fresh calculator only to read names taken from the configuration, so
	 * no server request is made.
	 */
	public String[] getColumnNames(TableDataSource datasource) {
		Calculator ca = Calculator.createCalculator();
		FineBiCubeDataModel dataModel = (FineBiCubeDataModel) createDataModel(ca);
		return dataModel.getColumnNames();
	}

	@Override
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Only a child node with the FineBI tag is handled here; the superclass has already
		// processed the reader.
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if (ComparatorUtils.equals(FINEBI_TABLE_TAG, name)) {
				String tmpVal = null;
				// Each attribute is applied only when present, so a missing one leaves the current
				// value in place.
				if ((tmpVal = reader.getAttrAsString("connectionName", null)) != null) {
					this.setConnectionName(tmpVal);
				}

				if ((tmpVal = reader.getAttrAsString("cube", null)) != null) {
					this.setCube(tmpVal);
				}

				if ((tmpVal = reader.getAttrAsString("selectMeasure", null)) != null) {
					this.setSelectMeasure(tmpVal);
				}

				if ((tmpVal = reader.getAttrAsString("selectDimension", null)) != null) {
					this.setSelectDimension(tmpVal);
				}

				if ((tmpVal = reader.getAttrAsString("queryMode", null)) != null) {
					this.setQueryMode(tmpVal);
				}

				// The class attribute gives the filter's concrete type, created through its no-arg
				// constructor and then filled from the same node. If creation fails, the error is
				// logged and no filter is set.
				if ((tmpVal = reader.getAttrAsString("class", null)) != null) {
					XMLATreeNodeField field = null;
					
					try {
						field = (XMLATreeNodeField) GeneralUtils
								.classForName(tmpVal).newInstance();
					} catch (Exception e) {
						FRLogger.getLogger().error(e.getMessage(), e);
					}
					
					if (field != null) {
						reader.readXMLObject(field);
						this.setFilterStatement(field);
					}
				}

			}

		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// Uses the attribute names readXML expects. The class attribute comes before the filter's
		// own XML so reading can create the instance first.
		writer.startTAG(FINEBI_TABLE_TAG);
		writer.attr("connectionName", this.getConnectionName());
		writer.attr("cube", this.getCube());
		writer.attr("selectMeasure", this.getSelectMeasure());
		writer.attr("selectDimension", this.getSelectDimension());
		writer.attr("queryMode", this.getQueryMode());
		if (this.getFilterStatement() != null) {
			writer.attr("class", this.getFilterStatement().getClass().getName());
			this.getFilterStatement().writeXML(writer);
		}
		writer.end();
	}

	public DataModel createDataModel(Calculator calculator) {
		// Parameters are evaluated with the given calculator before the model uses them to build
		// filter conditions.
		ParameterProvider[] parameters = processParameters(calculator);
		return new FineBiCubeDataModel(this.getCube(),
				this.getSelectDimension(), this.getSelectMeasure(),
				this.getFilterStatement(), this.getConnectionName(), parameters);
	}

	@Override
	public boolean isXMLAData() {
		return false;
	}

	@Override
	public boolean isFineBIData() {
		return true;
	}

}
