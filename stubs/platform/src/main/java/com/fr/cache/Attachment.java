// Stand-in for the platform's attachment: an uploaded file by its id.
package com.fr.cache;

public class Attachment {
	private final String id;
	private final String type;
	private final String fileName;
	private final byte[] bytes;

	public Attachment(String id, String type, String fileName, byte[] bytes) {
		this.id = id;
		this.type = type;
		this.fileName = fileName;
		this.bytes = bytes;
	}

	public String getID() {
		return id;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
