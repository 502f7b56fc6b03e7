// Stand-in for the platform's base of the settings files kept in the env folder's resources.
package com.fr.file;

import com.fr.base.FRContext;
import com.fr.stable.xml.XMLable;

import java.io.InputStream;

public abstract class XMLFileManager implements XMLable {

	public abstract String fileName();

	public abstract void readFromInputStream(InputStream input) throws Exception;

	/** Reads resources/fileName() of the current env; a missing file leaves the manager empty and gives false. */
	public boolean readXMLFile() {
		try {
			InputStream in = FRContext.getCurrentEnv().readResource(fileName());
			if (in == null) {
				return false;
			}
			readFromInputStream(in);
			return true;
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return false;
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
