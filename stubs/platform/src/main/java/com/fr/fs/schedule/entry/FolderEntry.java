// Stand-in for the platform's folder entry.
package com.fr.fs.schedule.entry;

import com.fr.fs.web.platform.entry.MobileBaseEntry;

public class FolderEntry extends MobileBaseEntry {
	public static final int TYPE = 0;

	public int getEntryType() {
		return TYPE;
	}

	public String getTypePrefix() {
		return "f";
	}
}
