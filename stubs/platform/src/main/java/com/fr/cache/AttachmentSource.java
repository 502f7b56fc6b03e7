// Stand-in for the platform's attachment store: attachments are the files of attachments/ in the env folder,
// and the delegate attachments an in-memory cache.
package com.fr.cache;

import com.fr.base.FRContext;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AttachmentSource {
	private static final Map<String, Attachment> DELEGATES = new ConcurrentHashMap<String, Attachment>();

	/** The stored attachment, or null when there is none. */
	public static Attachment getAttachment(String id) throws Exception {
		File dir = new File(FRContext.getCurrentEnv().getFolder(), "attachments");
		File file = new File(dir, id);
		if (!file.isFile() || !file.getParentFile().getCanonicalFile().equals(dir.getCanonicalFile())) {
			return null;
		}
		return new Attachment(id, "image", id, Files.readAllBytes(file.toPath()));
	}

	public static Attachment getDelegateAttachment(String id) {
		return DELEGATES.get(id);
	}

	public static void putDelegateAttachment(String id, Attachment attachment) {
		DELEGATES.put(id, attachment);
	}
}
