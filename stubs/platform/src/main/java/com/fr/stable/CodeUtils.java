// Stand-in for the platform's text codes: a reversible password encoding of this stand-in's own and URL-decoding of file paths.
package com.fr.stable;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class CodeUtils {
	private static final String PREFIX = "___";

	public static String passwordEncode(String text) {
		if (text == null) {
			return null;
		}
		return PREFIX + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Text that was never encoded is given back unchanged. */
	public static String passwordDecode(String text) {
		if (text == null || !text.startsWith(PREFIX)) {
			return text;
		}
		try {
			return new String(Base64.getDecoder().decode(text.substring(PREFIX.length())), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	/** Undoes the browser's URL encoding of a text. */
	public static String decodeText(String text) {
		if (text == null) {
			return null;
		}
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
