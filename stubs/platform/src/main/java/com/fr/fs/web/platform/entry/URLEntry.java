// Stand-in for the platform's link entry.
package com.fr.fs.web.platform.entry;

public class URLEntry extends MobileBaseEntry {
	public static final int TYPE = 2;

	public int getEntryType() {
		return TYPE;
	}

	public String getTypePrefix() {
		return "l";
	}
}
