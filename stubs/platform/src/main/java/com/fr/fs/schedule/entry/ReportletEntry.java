// Stand-in for the platform's report entry.
package com.fr.fs.schedule.entry;

import com.fr.fs.web.platform.entry.MobileBaseEntry;

public class ReportletEntry extends MobileBaseEntry {
	public static final int TYPE = 1;

	public int getEntryType() {
		return TYPE;
	}

	public String getTypePrefix() {
		return "r";
	}
}
