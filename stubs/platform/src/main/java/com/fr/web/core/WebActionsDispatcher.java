// Stand-in for the platform's dispatcher of the "cmd" actions.
package com.fr.web.core;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebActionsDispatcher {
	/** Calls the action whose getCMD() is the request's "cmd"; answers 404 when none is. */
	public static void dealForActionNoSessionIDCMD(HttpServletRequest req, HttpServletResponse res, ActionNoSessionCMD[] actions) throws Exception {
		String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
		for (ActionNoSessionCMD action : actions) {
			if (action.getCMD().equals(cmd)) {
				action.actionCMD(req, res);
				return;
			}
		}
		res.sendError(HttpServletResponse.SC_NOT_FOUND, "no action for cmd " + cmd);
	}
}
