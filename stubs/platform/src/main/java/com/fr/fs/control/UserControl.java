// Stand-in for the platform's users and privileges: read from privilege.properties in the env folder, where each user
// <name> has <name>.id, <name>.password, <name>.root (true for the administrator), <name>.modules (module ids, comma
// separated) and <name>.entries (the entries the user may change, such as r1,f2).
package com.fr.fs.control;

import com.fr.base.FRContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class UserControl {
	public static final String FILE_NAME = "privilege.properties";
	private static final UserControl INSTANCE = new UserControl();

	public static UserControl getInstance() {
		return INSTANCE;
	}

	/** The user's id, or -1 when the name or the password is wrong. */
	public long login(String name, String password) {
		Properties p = load();
		if (name == null || password == null || !password.equals(p.getProperty(name + ".password"))) {
			return -1L;
		}
		return Long.parseLong(p.getProperty(name + ".id", "-1").trim());
	}

	public boolean isRoot(long userID) {
		return Boolean.parseBoolean(get(userID, "root"));
	}

	public boolean hasModulePrivilege(long userID, long module) {
		return list(get(userID, "modules")).contains(String.valueOf(module));
	}

	/** Whether the user may change the entry named by its type prefix and id, such as "r1". */
	public boolean hasEntryPrivilege(long userID, String entry) {
		return isRoot(userID) || list(get(userID, "entries")).contains(entry);
	}

	private String get(long userID, String key) {
		Properties p = load();
		for (String name : p.stringPropertyNames()) {
			if (name.endsWith(".id") && String.valueOf(userID).equals(p.getProperty(name).trim())) {
				return p.getProperty(name.substring(0, name.length() - 3) + "." + key, "");
			}
		}
		return "";
	}

	private static List<String> list(String value) {
		return Arrays.asList(value.replace(" ", "").split(","));
	}

	private static Properties load() {
		Properties p = new Properties();
		File file = new File(FRContext.getCurrentEnv().getFolder(), FILE_NAME);
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		return p;
	}
}
