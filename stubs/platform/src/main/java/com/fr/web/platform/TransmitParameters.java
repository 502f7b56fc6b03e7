// Stand-in for the platform's task parameters: name and value pairs, where a value that starts with "=" is a formula.
package com.fr.web.platform;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransmitParameters implements Serializable {
	private final List<Parameter> parameters = new ArrayList<Parameter>();

	/** Reads [{"name": .., "value": ..}, ..]. */
	public static TransmitParameters parseJSON(JSONArray array) throws JSONException {
		TransmitParameters result = new TransmitParameters();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			Object value = jo.opt("value");
			if (value instanceof String && ((String) value).startsWith("=")) {
				value = new Formula((String) value);
			} else if (value == JSONObject.NULL) {
				value = null;
			}
			result.parameters.add(new Parameter(jo.getString("name"), value));
		}
		return result;
	}

	public JSONArray toJSON() throws JSONException {
		JSONArray array = new JSONArray();
		for (Parameter p : parameters) {
			Object value = p.getValue() instanceof Formula ? ((Formula) p.getValue()).getContent() : p.getValue();
			array.put(new JSONObject().put("name", p.getName()).put("value", value == null ? JSONObject.NULL : value));
		}
		return array;
	}

	public Parameter[] getParameters() {
		return parameters.toArray(new Parameter[parameters.size()]);
	}
}
