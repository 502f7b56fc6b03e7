// Stand-in for the platform's registry of marked objects.
package com.fr.stable.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StableFactory {
	private static final Map<String, Object> MARKED = new ConcurrentHashMap<String, Object>();

	public static void registerMarkedObject(String key, Object object) {
		MARKED.put(key, object);
	}

	public static Object getMarkedObject(String key) {
		return MARKED.get(key);
	}
}
