package com.fr.design.plugin.mdnl;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.multidimensional.MultiDimensionTableData;
import com.fr.data.impl.multidimensional.xmla.SAPHANAQueryXMLATableData;
import com.fr.data.impl.multidimensional.xmla.SSASQueryXMLATableData;
import com.fr.data.impl.multidimensional.xmla.XMLADatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.general.Inter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

/**
 * The XMLA data-set pane shows a data set and gives it back, as the type of its connection.
 */
class XMLATableDataPaneTest {

	@TempDir
	Path env;

	@AfterEach
	void resetEnv() {
		System.clearProperty(FRContext.ENV_PROPERTY);
	}

	@Test
	void aDataSetShownInThePaneComesBackUnchanged() {
		System.setProperty(FRContext.ENV_PROPERTY, env.toString());
		DatasourceManager.getInstance().putConnection("hana", new XMLADatabaseConnection("jdbc:xmla:Server=http://localhost/xmla",
				"u", "p", "c", XMLADefPane.XMLAType.SAPHANA.getValue()));
		XMLATreeNodeField filter = new XMLATreeNodeField();
		filter.setFirstEditValue("[Customer].[City].[City]");
		filter.setFirstCompare(0);
		filter.setEditValues("${city}", null);

		SSASQueryXMLATableData td = new SSASQueryXMLATableData();
		td.setConnectionName("hana");
		td.setCube("Sales");
		td.setSelectMeasure("[Measures].[Sales]");
		td.setSelectDimension("[Customer].[City].[City]");
		td.setFilterStatement(filter);
		td.setQueryMode(Inter.getLocText("FR-Designer_Simple_general"));
		td.setParams(new Parameter[]{new Parameter("city", "Paris")});

		XMLATableDataPane pane = new XMLATableDataPane();
		pane.populateBean(td);
		MultiDimensionTableData back = pane.updateBean();

		assertInstanceOf(SAPHANAQueryXMLATableData.class, back);
		assertEquals("hana", back.getConnectionName());
		assertEquals("Sales", back.getCube());
		assertEquals(td.getSelectMeasure(), back.getSelectMeasure());
		assertEquals(td.getSelectDimension(), back.getSelectDimension());
		assertEquals(filter, back.getFilterStatement());
		assertEquals(td.getQueryMode(), back.getQueryMode());
		assertArrayEquals(td.getParameters(null), back.getParameters(null));
	}
}
