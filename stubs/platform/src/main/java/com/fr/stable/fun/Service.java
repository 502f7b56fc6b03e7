// Stand-in for the platform's web service interface: the platform hands each request to the service whose actionOP() is its "op".
package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Service {
	String actionOP();

	void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception;
}
