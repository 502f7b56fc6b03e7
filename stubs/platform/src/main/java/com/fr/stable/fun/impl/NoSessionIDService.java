// Stand-in for the platform's base of the services that need no report session.
package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class NoSessionIDService implements Service {
	public abstract String actionOP();

	public abstract void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception;
}
