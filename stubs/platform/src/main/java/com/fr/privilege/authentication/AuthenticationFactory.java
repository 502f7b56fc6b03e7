// Stand-in for the platform's sign-in of common access (HTTP basic auth, see ServiceUtils).
package com.fr.privilege.authentication;

import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.privilege.Authentication;

import javax.servlet.http.HttpServletRequest;

public class AuthenticationFactory {
	/** The signed-in user, or null. */
	public static Authentication exAuth4CommonAccess(HttpServletRequest req) throws Exception {
		return FSAuthenticationManager.exAuth4FineServer(req);
	}
}
