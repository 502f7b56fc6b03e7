// Stand-in for the platform's data set base: builds its rows for a calculator, saved and read as XML.
package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public abstract class TableData implements XMLable {
	private static final long serialVersionUID = 1L;

	public abstract DataModel createDataModel(Calculator calculator);

	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
