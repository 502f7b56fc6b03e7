// Stand-in for the platform's signed-in user of the server.
package com.fr.fs.privilege.auth;

import com.fr.fs.control.UserControl;
import com.fr.privilege.Authentication;

public class FSAuthentication implements Authentication {
	private final long userID;

	public FSAuthentication(long userID) {
		this.userID = userID;
	}

	public boolean isRoot() {
		return UserControl.getInstance().isRoot(userID);
	}
}
