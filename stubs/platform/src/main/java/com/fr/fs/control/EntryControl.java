// Stand-in for the platform's entry store: entries.properties in the env folder holds <prefix><id>.name and
// <prefix><id>.cover for each entry, such as r1.name (prefixes: f folder, r report, l link).
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.platform.entry.MobileBaseEntry;
import com.fr.fs.web.platform.entry.URLEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class EntryControl {
	public static final String FILE_NAME = "entries.properties";
	private static final EntryControl INSTANCE = new EntryControl();

	public static EntryControl getInstance() {
		return INSTANCE;
	}

	/** The stored entry of the type and id, or null when there is none. */
	public synchronized MobileBaseEntry getEntry(int type, long id) throws Exception {
		MobileBaseEntry[] all = {new FolderEntry(), new ReportletEntry(), new URLEntry()};
		Properties p = load();
		for (MobileBaseEntry e : all) {
			String key = e.getTypePrefix() + id;
			if (e.getEntryType() == type && p.containsKey(key + ".name")) {
				e.setId(id);
				e.setName(p.getProperty(key + ".name"));
				e.setMobileCoverId(p.getProperty(key + ".cover"));
				return e;
			}
		}
		return null;
	}

	public void checkSaveOrUpdateEntryPrivilege(MobileBaseEntry entry, long userID) throws NoPrivilegeException {
		if (!UserControl.getInstance().hasEntryPrivilege(userID, entry.getTypePrefix() + entry.getId())) {
			throw new NoPrivilegeException();
		}
	}

	public synchronized void saveOrUpdateEntry(MobileBaseEntry entry) throws Exception {
		Properties p = load();
		String key = entry.getTypePrefix() + entry.getId();
		p.setProperty(key + ".name", entry.getName() == null ? "" : entry.getName());
		if (entry.getMobileCoverId() == null) {
			p.remove(key + ".cover");
		} else {
			p.setProperty(key + ".cover", entry.getMobileCoverId());
		}
		try (OutputStream out = new FileOutputStream(file())) {
			p.store(out, "entries: <prefix><id>.name and <prefix><id>.cover (f folder, r report, l link)");
		}
	}

	private static File file() {
		return new File(FRContext.getCurrentEnv().getFolder(), FILE_NAME);
	}

	private static Properties load() throws Exception {
		Properties p = new Properties();
		if (file().isFile()) {
			try (InputStream in = new FileInputStream(file())) {
				p.load(in);
			}
		}
		return p;
	}
}
