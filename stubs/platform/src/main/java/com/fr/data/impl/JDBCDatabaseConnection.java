// Stand-in for the platform's JDBC data connection: a driver class, a URL, a user and a password, kept in
// datasource.xml as <JDBC driver=".." url=".." user=".." password=".."/> (the password encoded by CodeUtils, or plain).
package com.fr.data.impl;

import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.DriverManager;
import java.util.List;

public class JDBCDatabaseConnection implements Connection {
	public static final String XML_TAG = "JDBC";

	private String driver;
	private String url;
	private String user;
	private String password;

	public JDBCDatabaseConnection() {
	}

	public JDBCDatabaseConnection(String driver, String url, String user, String password) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public void testConnection() throws Exception {
		createConnection().close();
	}

	/** A new connection, with the driver class loaded first when one is named. */
	public java.sql.Connection createConnection() throws Exception {
		if (driver != null && driver.length() > 0) {
			Class.forName(driver);
		}
		return DriverManager.getConnection(url, user, password);
	}

	public String connectMessage(boolean status) {
		return status ? "Connection successful" : "Connection failed";
	}

	public void addConnection(List<String> list, String connectionName, Class<? extends Connection>[] acceptTypes) {
		for (Class<? extends Connection> accept : acceptTypes) {
			if (StableUtils.classInstanceOf(getClass(), accept)) {
				list.add(connectionName);
				return;
			}
		}
	}

	/** No charset conversion here. */
	public String getOriginalCharsetName() {
		return null;
	}

	public void setOriginalCharsetName(String name) {
	}

	public String getNewCharsetName() {
		return null;
	}

	public void setNewCharsetName(String name) {
	}

	public String getDriver() {
		return driver;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
			driver = reader.getAttrAsString("driver", null);
			url = reader.getAttrAsString("url", null);
			user = reader.getAttrAsString("user", null);
			password = CodeUtils.passwordDecode(reader.getAttrAsString("password", null));
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("driver", driver).attr("url", url).attr("user", user)
				.attr("password", CodeUtils.passwordEncode(password)).end();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
