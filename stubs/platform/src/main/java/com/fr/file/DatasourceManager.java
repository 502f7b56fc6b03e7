// Stand-in for the platform's registry of data connections and server data sets, by name, kept in
// resources/datasource.xml of the env folder: each entry is an element with its name and class around
// the XML that the object itself writes.
package com.fr.file;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatasourceManager extends XMLFileManager {
	private static final String CONNECTION_TAG = "Connection";
	private static final String TABLEDATA_TAG = "TableData";

	private static DatasourceManager instance;
	private static File instanceFolder;

	private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();
	private final Map<String, TableData> tableDatas = new LinkedHashMap<String, TableData>();

	/** The manager of the current env, read from its datasource.xml when the env is first used. */
	public static synchronized DatasourceManager getInstance() {
		File folder = FRContext.getCurrentEnv().getFolder();
		if (instance == null || !folder.equals(instanceFolder)) {
			instance = new DatasourceManager();
			instanceFolder = folder;
			instance.readXMLFile();
		}
		return instance;
	}

	public String fileName() {
		return "datasource.xml";
	}

	public Connection getConnection(String name) {
		return name == null ? null : connections.get(name);
	}

	public Iterator<String> getConnectionNameIterator() {
		return connections.keySet().iterator();
	}

	public void putConnection(String name, Connection connection) {
		connections.put(name, connection);
	}

	public void clearAllConnection() {
		connections.clear();
	}

	public TableData getTableData(String name) {
		return name == null ? null : tableDatas.get(name);
	}

	public Iterator<String> getTableDataNameIterator() {
		return tableDatas.keySet().iterator();
	}

	public void putTableData(String name, TableData tableData) {
		tableDatas.put(name, tableData);
	}

	public void clearAllTableData() {
		tableDatas.clear();
	}

	/** Writes the connections and data sets to datasource.xml of the current env. */
	public void writeResource() throws Exception {
		FRContext.getCurrentEnv().writeResource(this);
	}

	public void readFromInputStream(InputStream input) throws Exception {
		connections.clear();
		tableDatas.clear();
		XMLTools.readInputStreamXML(this, input);
	}

	public void readXML(XMLableReader reader) {
		if (!reader.isChildNode()) {
			return;
		}
		String tag = reader.getTagName();
		String name = reader.getAttrAsString("name", null);
		String className = reader.getAttrAsString("class", null);
		if (name == null || className == null || !(CONNECTION_TAG.equals(tag) || TABLEDATA_TAG.equals(tag))) {
			return;
		}
		try {
			Object object = GeneralUtils.classForName(className).newInstance();
			reader.readXMLObject((XMLReadable) object);
			if (object instanceof Connection) {
				connections.put(name, (Connection) object);
			} else if (object instanceof TableData) {
				tableDatas.put(name, (TableData) object);
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("DatasourceManager");
		for (Map.Entry<String, Connection> entry : connections.entrySet()) {
			writer.startTAG(CONNECTION_TAG).attr("name", entry.getKey()).attr("class", entry.getValue().getClass().getName());
			entry.getValue().writeXML(writer);
			writer.end();
		}
		for (Map.Entry<String, TableData> entry : tableDatas.entrySet()) {
			writer.startTAG(TABLEDATA_TAG).attr("name", entry.getKey()).attr("class", entry.getValue().getClass().getName());
			entry.getValue().writeXML(writer);
			writer.end();
		}
		writer.end();
	}
}
