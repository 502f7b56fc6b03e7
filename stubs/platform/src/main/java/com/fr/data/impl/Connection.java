// Stand-in for the platform's data connection interface.
package com.fr.data.impl;

import com.fr.stable.xml.XMLable;

import java.io.Serializable;
import java.util.List;

public interface Connection extends XMLable, Serializable {
	void testConnection() throws Exception;

	java.sql.Connection createConnection() throws Exception;

	String connectMessage(boolean status);

	void addConnection(List<String> list, String connectionName, Class<? extends Connection>[] acceptTypes);

	String getOriginalCharsetName();

	void setOriginalCharsetName(String name);

	String getNewCharsetName();

	void setNewCharsetName(String name);

	String getDriver();
}
