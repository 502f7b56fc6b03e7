// Stand-in for the platform's formula calculator. It evaluates the plain formulas the parts use: a literal (number,
// "text", true/false) or one variable ($name or name), looked up in the pushed name spaces, newest first, then in
// the values set on it; anything else fails with UtilEvalError.
package com.fr.script;

import com.fr.base.Formula;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Calculator implements CalculatorProvider {
	private static final Pattern VARIABLE = Pattern.compile("\\$?[\\p{L}_][\\p{L}\\p{N}_]*");

	private final List<AbstractNameSpace> nameSpaces = new ArrayList<AbstractNameSpace>();
	private final Map<String, Object> values = new HashMap<String, Object>();

	private Calculator() {
	}

	public static Calculator createCalculator() {
		return new Calculator();
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public void pushNameSpace(AbstractNameSpace nameSpace) {
		nameSpaces.add(nameSpace);
	}

	public void removeNameSpace(AbstractNameSpace nameSpace) {
		nameSpaces.remove(nameSpace);
	}

	/** The value of a name (with or without "$") or of a cell; null when nothing knows it. */
	public Object resolveVariable(Object var) {
		for (int i = nameSpaces.size() - 1; i >= 0; i--) {
			Object value = nameSpaces.get(i).getVariable(var, this);
			if (value != null) {
				return value;
			}
		}
		if (var instanceof String) {
			String name = (String) var;
			String other = name.startsWith("$") ? name.substring(1) : "$" + name;
			return values.containsKey(name) ? values.get(name) : values.get(other);
		}
		return null;
	}

	public Object evalValue(Formula formula) throws UtilEvalError {
		return eval(formula.getContent());
	}

	/** Evaluates the formula text, with or without its leading "=". */
	public Object eval(String formula) throws UtilEvalError {
		String text = formula == null ? "" : formula.trim();
		if (text.startsWith("=")) {
			text = text.substring(1).trim();
		}
		if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
			return text.substring(1, text.length() - 1);
		}
		if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
			return Boolean.valueOf(text);
		}
		if (VARIABLE.matcher(text).matches()) {
			Object value = resolveVariable(text);
			if (value == null) {
				throw new UtilEvalError("Unknown variable: " + text);
			}
			return value;
		}
		try {
			return text.matches("-?\\d+") ? (Object) Integer.valueOf(text) : (Object) Double.valueOf(text);
		} catch (NumberFormatException e) {
			throw new UtilEvalError("This calculator does not evaluate: " + formula, e);
		}
	}
}
