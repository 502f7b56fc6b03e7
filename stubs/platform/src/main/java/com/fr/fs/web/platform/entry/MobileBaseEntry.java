// Stand-in for the platform's entry (folder, report or link) shown on mobile, with its cover id.
package com.fr.fs.web.platform.entry;

public abstract class MobileBaseEntry {
	private long id;
	private String name;
	private String mobileCoverId;

	public abstract int getEntryType();

	/** The prefix that names entries of this type, such as "r" in "r12". */
	public abstract String getTypePrefix();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobileCoverId() {
		return mobileCoverId;
	}

	public void setMobileCoverId(String mobileCoverId) {
		this.mobileCoverId = mobileCoverId;
	}
}
