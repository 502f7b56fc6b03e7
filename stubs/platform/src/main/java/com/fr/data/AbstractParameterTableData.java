// Stand-in for the platform's data set with parameters: keeps them, saves them as XML and gives their
// values for a run (the calculator's value of each name, else the default, a formula evaluated).
package com.fr.data;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractParameterTableData extends TableData {
	private static final long serialVersionUID = 1L;
	private static final String PARAMETERS_TAG = "Parameters";

	protected ParameterProvider[] parameters = new Parameter[0];

	public ParameterProvider[] getParameters(Calculator calculator) {
		return parameters == null ? new Parameter[0] : parameters;
	}

	public ParameterProvider[] processParameters(Calculator calculator) {
		ParameterProvider[] ps = getParameters(calculator);
		Parameter[] result = new Parameter[ps.length];
		for (int i = 0; i < ps.length; i++) {
			Object value = calculator == null ? null : calculator.resolveVariable(ps[i].getName());
			if (value == null) {
				value = ps[i].getValue();
			}
			if (value instanceof Formula && calculator != null) {
				try {
					value = calculator.evalValue((Formula) value);
				} catch (Exception e) {
					FRLogger.getLogger().error(e.getMessage(), e);
				}
			}
			result[i] = new Parameter(ps[i].getName(), value);
		}
		return result;
	}

	@Override
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && PARAMETERS_TAG.equals(reader.getTagName())) {
			final List<Parameter> list = new ArrayList<Parameter>();
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader r) {
					if (r.isChildNode() && "Parameter".equals(r.getTagName())) {
						String text = r.getAttrAsString("value", null);
						Object value = text;
						if (text != null && r.getAttrAsBoolean("formula", false)) {
							value = new Formula(text);
						}
						list.add(new Parameter(r.getAttrAsString("name", null), value));
					}
				}
			});
			parameters = list.toArray(new Parameter[list.size()]);
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (parameters == null || parameters.length == 0) {
			return;
		}
		writer.startTAG(PARAMETERS_TAG);
		for (ParameterProvider p : parameters) {
			Object value = p.getValue();
			writer.startTAG("Parameter").attr("name", p.getName());
			if (value instanceof Formula) {
				writer.attr("formula", true).attr("value", ((Formula) value).getContent());
			} else if (value != null) {
				writer.attr("value", value.toString());
			}
			writer.end();
		}
		writer.end();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		AbstractParameterTableData cloned = (AbstractParameterTableData) super.clone();
		if (parameters != null) {
			cloned.parameters = parameters.clone();
		}
		return cloned;
	}
}
