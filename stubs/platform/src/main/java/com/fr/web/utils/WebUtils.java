// Stand-in for the platform's web helpers.
package com.fr.web.utils;

import com.fr.web.Device;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

public class WebUtils {
	public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
		return req.getParameter(name);
	}

	public static PrintWriter createPrintWriter(HttpServletResponse res) throws Exception {
		res.setCharacterEncoding("UTF-8");
		if (res.getContentType() == null) {
			res.setContentType("text/plain;charset=UTF-8");
		}
		return new PrintWriter(new OutputStreamWriter(res.getOutputStream(), StandardCharsets.UTF_8));
	}

	public static Device getDevice(HttpServletRequest req) {
		return new Device(req.getHeader("User-Agent"));
	}

	/** Writes the class path page to the response; 404 when there is none. */
	public static void dealWithTemplate(String path, HttpServletResponse res) throws Exception {
		try (InputStream in = WebUtils.class.getResourceAsStream(path)) {
			if (in == null) {
				res.sendError(HttpServletResponse.SC_NOT_FOUND, path);
				return;
			}
			res.setContentType("text/html;charset=UTF-8");
			in.transferTo(res.getOutputStream());
		}
	}
}
