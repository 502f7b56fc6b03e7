package com.fr.data.impl.multidimensional;

import com.fr.json.JSONArray;

/**
 * A connection to a multidimensional source (an XMLA server or a BI cube server). Only the cube
 * list is common to all of them; the session and package calls belong to the BI cube server and
 * do nothing elsewhere.
 */
public interface MultiDatabaseConnection {

	/**
	 * @return the names of the cubes (packages for the BI cube server)
	 * @throws Exception the server cannot be reached
	 */
	String[] getAllCubes() throws Exception;

	/**
	 * The session calls do nothing by default. Only the BI cube server connection overrides them,
	 * so a caller may call them on any connection.
	 */
	default void closeConnection(String sessionID) throws Exception {
	}

	default void updateConnection(String sessionID) throws Exception {
	}

	/**
	 * Every package, target, dimension and field query returns null by default. Callers must read
	 * null as "not offered by this source".
	 */
	default JSONArray getAllPackages() throws Exception {
		return null;
	}

	default JSONArray getAllTargets(String packageName) {
		return null;
	}

	default JSONArray getAllTargets(String packageName, String sessionID) {
		return null;
	}

	default JSONArray getAllDimensions(String packageName, String targets) {
		return null;
	}

	default JSONArray getAllDimensions(String packageName, String targets, String sessionID) {
		return null;
	}

	default JSONArray getAllFields(String packageName) {
		return null;
	}

	default JSONArray getAllFields(String packageName, String sessionID) {
		return null;
	}
}
