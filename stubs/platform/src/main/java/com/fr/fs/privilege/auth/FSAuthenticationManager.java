// Stand-in for the platform's sign-in of the server (HTTP basic auth, see ServiceUtils).
package com.fr.fs.privilege.auth;

import com.fr.fs.web.service.ServiceUtils;

import javax.servlet.http.HttpServletRequest;

public class FSAuthenticationManager {
	/** The signed-in user, or null. */
	public static FSAuthentication exAuth4FineServer(HttpServletRequest req) throws Exception {
		long id = ServiceUtils.getCurrentUserID(req);
		return id < 0 ? null : new FSAuthentication(id);
	}
}
