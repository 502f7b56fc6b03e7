// Stand-in for the platform's template parameters: finds the ${name} parameters of texts and fills them in.
package com.fr.base;

import com.fr.stable.ParameterProvider;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParameterHelper {
	private static final Pattern TEMPLATE = Pattern.compile("\\$\\{([^{}]*)\\}");
	private static final Pattern NAME = Pattern.compile("^\\$?([\\p{L}\\p{N}_]+)$");
	private static final Pattern VARIABLE = Pattern.compile("\\$([\\p{L}\\p{N}_]+)");

	/** The parameters named in ${...} in the texts, in order of first use, with empty values. */
	public static Parameter[] analyze4Parameters(String[] texts, boolean hasColumnRow) {
		Set<String> names = new LinkedHashSet<String>();
		for (int i = 0; texts != null && i < texts.length; i++) {
			Matcher m = TEMPLATE.matcher(texts[i] == null ? "" : texts[i]);
			while (m.find()) {
				String content = m.group(1).trim();
				Matcher name = NAME.matcher(content);
				if (name.matches()) {
					names.add(name.group(1));
				} else {
					for (Matcher v = VARIABLE.matcher(content); v.find(); ) {
						names.add(v.group(1));
					}
				}
			}
		}
		List<Parameter> result = new ArrayList<Parameter>();
		for (String name : names) {
			result.add(new Parameter(name, ""));
		}
		return result.toArray(new Parameter[result.size()]);
	}

	/** The parameters of the texts; one that was already in old keeps its old value. */
	public static Parameter[] analyzeAndUnionSameParameters(String[] texts, Parameter[] old) {
		Parameter[] found = analyze4Parameters(texts, false);
		for (int i = 0; i < found.length; i++) {
			for (int j = 0; old != null && j < old.length; j++) {
				if (old[j] != null && found[i].getName().equalsIgnoreCase(old[j].getName())) {
					found[i] = old[j];
					break;
				}
			}
		}
		return found;
	}

	/** Fills each ${name} with the value of that parameter ("" when it has none). */
	public static String analyze4Templatee(String text, ParameterProvider[] parameters) {
		if (text == null) {
			return null;
		}
		Matcher m = TEMPLATE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Matcher name = NAME.matcher(m.group(1).trim());
			Object value = name.matches() ? valueOf(name.group(1), parameters) : null;
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static String analyzeCurrentContextTableData4Templatee(String text, ParameterProvider[] parameters) {
		return analyze4Templatee(text, parameters);
	}

	private static Object valueOf(String name, ParameterProvider[] parameters) {
		for (int i = 0; parameters != null && i < parameters.length; i++) {
			if (parameters[i] != null && name.equalsIgnoreCase(parameters[i].getName())) {
				return parameters[i].getValue();
			}
		}
		return null;
	}
}
