// Stand-in for the platform's cluster service (op "cluster"): this server runs alone, never in a cluster.
package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

public class ClusterUtilsService extends NoSessionIDService {
	public String actionOP() {
		return "cluster";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.print("{\"cluster\":false}");
		pw.flush();
	}
}
