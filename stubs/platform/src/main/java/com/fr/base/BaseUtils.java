// Stand-in for the platform's resource helpers: class-path resources and icons, with or without a leading "/".
package com.fr.base;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.io.InputStream;
import java.net.URL;

public class BaseUtils {
	/** The resource, or null when it is missing. */
	public static InputStream readResource(String path) {
		return BaseUtils.class.getResourceAsStream(absolute(path));
	}

	/** The icon, or null when its image is missing. */
	public static Icon readIcon(String path) {
		URL url = BaseUtils.class.getResource(absolute(path));
		return url == null ? null : new ImageIcon(url);
	}

	private static String absolute(String path) {
		return path.startsWith("/") ? path : "/" + path;
	}
}
