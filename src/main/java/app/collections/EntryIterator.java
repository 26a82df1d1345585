/*
 * Iterates a chain of Entry nodes from a start entry to an end entry and stays valid when entries
 * are removed: the map calls supportRemove before unlinking, and the iterator moves nextEntry or
 * end off the removed node.
 */
package app.collections;

import java.util.Iterator;

/** Walks from start along next up to and including end (kind 0) */
public final class EntryIterator<K, V> extends IteratorBase<K, V> implements Iterator<Entry<K, V>> {
	public Entry<K, V> nextEntry;
	public Entry<K, V> end;
	public final int kind;

	public EntryIterator(final Entry<K, V> start, final Entry<K, V> end, final int kind) {
		super();
		this.nextEntry = start;
		this.end = end;
		this.kind = kind;
	}

	@Override
	public final void supportRemove(final Entry<K, V> entry) {
		// Removing the last entry still to come ends the walk; otherwise the end moves back and
		// the next entry moves on.
		if (entry == this.end && entry == this.nextEntry) {
			this.nextEntry = null;
			this.end = null;
		}
		if (entry == this.end) this.end = this.end.previous;
		if (entry == this.nextEntry) this.nextEntry = this.nextEntry.next;
	}

	@Override
	public final boolean hasNext() {
		return this.nextEntry != null;
	}

	@Override
	public final Entry<K, V> next() {
		final Entry<K, V> result = this.nextEntry;
		// Reaching end sets nextEntry to null, so entries linked after end are never returned.
		this.nextEntry = result == this.end ? null : result.next;
		return result;
	}
}
