// Stand-in for the platform's entry cache: reads the entries straight from the entry store.
package com.fr.fs.cache;

import com.fr.fs.control.EntryControl;

public class EntryCache {
	/** The entry of the type and id, or null when there is none. */
	public static Object getCacheEntry(int type, long id) throws Exception {
		return EntryControl.getInstance().getEntry(type, id);
	}
}
