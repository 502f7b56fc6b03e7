// Stand-in for the platform's action that writes an attachment image: the one whose id is in request attribute "id".
package com.fr.web.core.A;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.OutputStream;

public class ED {

	/** Writes the attachment, from the cache or else the store, as a PNG image; 404 when there is none. */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String id = String.valueOf(req.getAttribute("id"));
		Attachment attachment = AttachmentSource.getDelegateAttachment(id);
		if (attachment == null) {
			attachment = AttachmentSource.getAttachment(id);
		}
		if (attachment == null || attachment.getBytes() == null) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		res.setContentType("image/png");
		res.setContentLength(attachment.getBytes().length);
		OutputStream out = res.getOutputStream();
		out.write(attachment.getBytes());
		out.flush();
	}
}
