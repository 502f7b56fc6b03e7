// Stand-in for the platform's environment: the env folder that holds the settings and resources.
package com.fr.base;

import com.fr.data.impl.Connection;
import com.fr.file.XMLFileManager;

import java.io.File;
import java.io.InputStream;

public interface Env {
	/** The env folder. */
	File getFolder();

	/** resources/name in the env folder, or null when missing. */
	InputStream readResource(String name) throws Exception;

	/** Writes the manager's XML to resources/fileName() in the env folder. */
	void writeResource(XMLFileManager manager) throws Exception;

	boolean testConnection(Connection connection) throws Exception;
}
