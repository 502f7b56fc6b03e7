// Stand-in for the platform's stable helpers: Java version, type tests, JSON-safe numbers, paths.
package com.fr.stable;

import java.io.File;

public class StableUtils {
	public static int getMajorJavaVersion() {
		return Runtime.version().feature();
	}

	public static boolean classInstanceOf(Class c, Class of) {
		return c != null && of != null && of.isAssignableFrom(c);
	}

	/** JSON holds no infinite numbers: an infinite value becomes its text ("Infinity" or "-Infinity"). */
	public static Object checkInfinity(Object value) {
		if (value instanceof Number && Double.isInfinite(((Number) value).doubleValue())) {
			return String.valueOf(((Number) value).doubleValue());
		}
		return value;
	}

	/** Joins the parts with the file separator, leaving out empty parts and doubled separators. */
	public static String pathJoin(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (StringUtils.isEmpty(part)) {
				continue;
			}
			part = part.replace('\\', '/');
			if (sb.length() > 0) {
				while (part.startsWith("/")) {
					part = part.substring(1);
				}
				if (sb.charAt(sb.length() - 1) != '/') {
					sb.append('/');
				}
			}
			sb.append(part);
		}
		return sb.toString().replace('/', File.separatorChar);
	}

	/** The licence bytes: there is no licence here. */
	public static byte[] getBytes() {
		return new byte[0];
	}
}
