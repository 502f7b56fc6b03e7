/*
 * Serves the SAP transfer timer page for op "sapsyn". If the schedule feature is supported, it
 * checks the FineServer authentication. The template goes only to a root user; everyone else gets
 * the privilege-error response.
 */
package com.fr.schedule.web;

import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.general.VT4FR;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.web.core.reserve.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SAPTransferTimerService extends NoSessionIDService {

	public SAPTransferTimerService() {
		super();
	}

	@Override
	public String actionOP() {
		return "sapsyn";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception{
		// When scheduling is unsupported, it returns with nothing written to the response.
		if(!VT4FR.SCHEDULE.support()){
			return;
		}
		// 检验权限
        FSAuthentication authen = FSAuthenticationManager.exAuth4FineServer(req);
        if (authen == null || !authen.isRoot()) {
            PrivilegeVoteImpls.MP_AUTH_ERROR.action(req, res);
        } else {
		    WebUtils.dealWithTemplate("/com/fr/schedule/web/html/schedule_saptransfer.html", res);
        }
	}
}
