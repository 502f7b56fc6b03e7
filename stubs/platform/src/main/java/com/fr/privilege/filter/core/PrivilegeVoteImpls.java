// Stand-in for the platform's privilege votes: the answers given to a request that may not pass.
package com.fr.privilege.filter.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;

public class PrivilegeVoteImpls {
	/** Not signed in, or not allowed: answers 401. */
	public static final PrivilegeVoteImpls MP_AUTH_ERROR = new PrivilegeVoteImpls(HttpServletResponse.SC_UNAUTHORIZED);

	private final int status;

	private PrivilegeVoteImpls(int status) {
		this.status = status;
	}

	public void action(HttpServletRequest req, HttpServletResponse res) throws IOException {
		res.sendError(status);
	}
}
