// Stand-in for the platform's ordered map: keys keep their insertion order and can be reached by index.
package com.fr.stable;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListMap<K, V> extends AbstractMap<K, V> implements Serializable {
	private final List<K> keys = new ArrayList<K>();
	private final Map<K, V> values = new HashMap<K, V>();

	public ListMap() {
	}

	@Override
	public V get(Object key) {
		return values.get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return values.containsKey(key);
	}

	@Override
	public V put(K key, V value) {
		if (!values.containsKey(key)) {
			keys.add(key);
		}
		return values.put(key, value);
	}

	/** Puts the entry at index idx in place of the one there (a rename keeps the position). */
	public void put(int idx, K key, V value) {
		int other = keys.indexOf(key);
		if (other >= 0 && other != idx) {
			keys.remove(other);
			if (other < idx) {
				idx--;
			}
		}
		K old = keys.set(idx, key);
		if (!old.equals(key)) {
			values.remove(old);
		}
		values.put(key, value);
	}

	@Override
	public V remove(Object key) {
		keys.remove(key);
		return values.remove(key);
	}

	@Override
	public void clear() {
		keys.clear();
		values.clear();
	}

	@Override
	public int size() {
		return keys.size();
	}

	public int indexOf(Object key) {
		return keys.indexOf(key);
	}

	public V getByIndex(int idx) {
		return values.get(keys.get(idx));
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return new AbstractSet<Map.Entry<K, V>>() {
			public int size() {
				return keys.size();
			}

			public Iterator<Map.Entry<K, V>> iterator() {
				final Iterator<K> it = keys.iterator();
				return new Iterator<Map.Entry<K, V>>() {
					private K last;

					public boolean hasNext() {
						return it.hasNext();
					}

					public Map.Entry<K, V> next() {
						last = it.next();
						return new SimpleEntry<K, V>(last, values.get(last)) {
							public V setValue(V value) {
								values.put(getKey(), value);
								return super.setValue(value);
							}
						};
					}

					public void remove() {
						it.remove();
						values.remove(last);
					}
				};
			}
		};
	}
}
