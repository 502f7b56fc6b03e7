// Stand-in for the platform's parameter name space: resolves $name (or name) to the value of that parameter.
package com.fr.base;

import com.fr.stable.ParameterProvider;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

public class ParameterMapNameSpace extends AbstractNameSpace {
	private final ParameterProvider[] parameters;

	private ParameterMapNameSpace(ParameterProvider[] parameters) {
		this.parameters = parameters == null ? new ParameterProvider[0] : parameters;
	}

	public static ParameterMapNameSpace create(ParameterProvider[] parameters) {
		return new ParameterMapNameSpace(parameters);
	}

	public Object getVariable(Object var, CalculatorProvider calculator) {
		if (var == null) {
			return null;
		}
		String name = var.toString();
		if (name.startsWith("$")) {
			name = name.substring(1);
		}
		for (ParameterProvider p : parameters) {
			if (p != null && name.equalsIgnoreCase(p.getName())) {
				return p.getValue();
			}
		}
		return null;
	}
}
