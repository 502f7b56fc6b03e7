// Stand-in for the platform's ordered map: keys keep their insertion order and can be reached by index.
package com.fr.stable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ListMap<K, V> extends LinkedHashMap<K, V> {
	/** Puts the entry at index idx in place of the one there (a rename keeps the position). */
	public void put(int idx, K key, V value) {
		List<K> keys = new ArrayList<K>(keySet());
		K old = keys.get(idx);
		Map<K, V> copy = new LinkedHashMap<K, V>(this);
		clear();
		for (K k : keys) {
			if (k.equals(old)) {
				put(key, value);
			} else if (!k.equals(key)) {
				put(k, copy.get(k));
			}
		}
	}

	public int indexOf(Object key) {
		return new ArrayList<K>(keySet()).indexOf(key);
	}

	public V getByIndex(int idx) {
		return get(new ArrayList<K>(keySet()).get(idx));
	}
}
