// Stand-in for the platform's local environment: an env folder on disk.
package com.fr.base;

import com.fr.data.impl.Connection;
import com.fr.file.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FolderEnv implements Env {
	private final File folder;

	public FolderEnv(File folder) {
		this.folder = folder;
	}

	public File getFolder() {
		return folder;
	}

	public InputStream readResource(String name) throws Exception {
		File file = new File(new File(folder, "resources"), name);
		return file.isFile() ? new FileInputStream(file) : null;
	}

	public void writeResource(XMLFileManager manager) throws Exception {
		File dir = new File(folder, "resources");
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, manager.fileName()))) {
			XMLPrintWriter writer = XMLPrintWriter.create(out);
			manager.writeXML(writer);
			writer.flush();
		}
	}

	/** Tests the connection; a failure is logged and gives false. */
	public boolean testConnection(Connection connection) throws Exception {
		try {
			connection.testConnection();
			return true;
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return false;
		}
	}
}
