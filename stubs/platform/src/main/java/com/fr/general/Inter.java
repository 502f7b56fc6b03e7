// Stand-in for the platform's locale texts: looks a key up in the bundle com/fr/general/locale/fr when one is on the class path, else gives the key.
package com.fr.general;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Inter {
	private static final String BUNDLE = "com/fr/general/locale/fr";

	public static String getLocText(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/** The texts of the keys, joined. */
	public static String getLocText(String[] keys) {
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			sb.append(getLocText(key));
		}
		return sb.toString();
	}
}
