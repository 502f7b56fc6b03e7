// Stand-in for the platform's widget service (op "widget"): answers the type a widget is rendered as, its "type"
// passed through the WidgetSwitchers registered with the ExtraClassManager.
package com.fr.web.core.service;

import com.fr.plugin.ExtraClassManager;
import com.fr.stable.fun.WidgetSwitcher;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

public class WidgetService extends NoSessionIDService {
	public String actionOP() {
		return "widget";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		String type = WebUtils.getHTTPRequestParameter(req, "type");
		for (WidgetSwitcher switcher : ExtraClassManager.getInstance().getAll(WidgetSwitcher.class)) {
			type = switcher.toNewMarkType(type);
		}
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.print(type);
		pw.flush();
	}
}
