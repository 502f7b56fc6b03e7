// Stand-in for the platform's sign-in: the request names its user plainly with HTTP basic auth.
package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;

import javax.servlet.http.HttpServletRequest;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ServiceUtils {
	/** The signed-in user's id; -1 when the request signs in no known user. */
	public static long getCurrentUserID(HttpServletRequest req) throws Exception {
		String header = req.getHeader("Authorization");
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
			return -1L;
		}
		String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = pair.indexOf(':');
		return colon < 0 ? -1L : UserControl.getInstance().login(pair.substring(0, colon), pair.substring(colon + 1));
	}
}
