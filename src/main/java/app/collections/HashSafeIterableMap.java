/*
 * Finds entries through a HashMap keyed by key instead of scanning the linked chain.
 */
package app.collections;

import java.util.HashMap;

public final class HashSafeIterableMap<K, V> extends SafeIterableMap<K, V> {
	public final HashMap<K, Entry<K, V>> entries = new HashMap<K, Entry<K, V>>();
	
	@Override
	public final Entry<K, V> find(final K key) {
		return this.entries.get(key);
	}
}
