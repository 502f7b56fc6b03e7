// Stand-in for the platform's string helpers.
package com.fr.stable;

public class StringUtils {
	public static final String EMPTY = "";

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	public static String trim(String s) {
		return s == null ? null : s.trim();
	}
}
