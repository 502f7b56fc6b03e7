// Stand-in for the platform's attachment: an uploaded file by its id.
package com.fr.cache;

public class Attachment {
	private final byte[] bytes;

	public Attachment(String id, String type, String fileName, byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
