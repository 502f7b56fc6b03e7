// Stand-in for the platform's registry of plug-in classes (widget switchers, script and style handlers, ...).
package com.fr.plugin;

import java.util.ArrayList;
import java.util.List;

public class ExtraClassManager {
	private static final ExtraClassManager INSTANCE = new ExtraClassManager();
	private final List<Object> extras = new ArrayList<Object>();

	public static ExtraClassManager getInstance() {
		return INSTANCE;
	}

	/** Registers the object; it replaces an object of the same class registered before. */
	public synchronized void register(Object extra) {
		extras.removeIf(o -> o.getClass() == extra.getClass());
		extras.add(extra);
	}

	/** The registered objects of the type, in the order they were registered. */
	public synchronized <T> List<T> getAll(Class<T> type) {
		List<T> res = new ArrayList<T>();
		for (Object o : extras) {
			if (type.isInstance(o)) {
				res.add(type.cast(o));
			}
		}
		return res;
	}
}
