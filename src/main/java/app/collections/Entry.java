/*
 * Doubly linked node of a SafeIterableMap holding a fixed key and value; next and previous are set
 * by whoever links it.
 */
package app.collections;

import java.util.Objects;

/** A key and value linked to its neighbours in a SafeIterableMap */
public final class Entry<K, V> {
	public final K key;
	public final V value;
	public Entry<K, V> next;
	public Entry<K, V> previous;

	public Entry(final K key, final V value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) return true;
		if (!(obj instanceof Entry)) return false;
		final Entry<?, ?> other = (Entry<?, ?>) obj;
		return this.key.equals(other.key) && Objects.equals(this.value, other.value);
	}

	@Override
	public final int hashCode() {
		// XOR of the key and value hashes, as java.util.Map.Entry does, with a null value hashing
		// to 0.
		return this.key.hashCode() ^ Objects.hashCode(this.value);
	}

	@Override
	public final String toString() {
		return this.key + "=" + this.value;
	}
}
