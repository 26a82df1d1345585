package app.collections;

/** An iterator over a SafeIterableMap that is told when an entry is about to be removed */
public abstract class IteratorBase<K, V> {
	/** Called before the removed entry's own links are cleared. */
	public abstract void supportRemove(Entry<K, V> entry);
}
