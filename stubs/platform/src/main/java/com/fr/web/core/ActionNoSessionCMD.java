// Stand-in for the platform's base of the actions chosen by the request's "cmd".
package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ActionNoSessionCMD {
	public abstract String getCMD();

	public abstract void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
