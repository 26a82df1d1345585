/*
 * Walks a SafeIterableMap's entry chain forward from head, reading head only at the first next()
 * so earlier additions are seen. Removing the current entry steps the cursor back to its
 * predecessor, so the following next() resumes there.
 */
package app.collections;

import java.util.Iterator;

public final class ForwardIterator<K, V> extends IteratorBase<K, V> implements Iterator<Entry<K, V>> {
	public Entry<K, V> current;
	public final SafeIterableMap<K, V> map;
	public boolean isStart;

	public ForwardIterator(final SafeIterableMap<K, V> map) {
		super();
		this.map = map;
		this.isStart = true;
	}

	@Override
	public final void supportRemove(final Entry<K, V> entry) {
		// With no predecessor the cursor resets to the start state, and the next call reads the
		// map's head again.
		if (entry == this.current) this.isStart = (this.current = this.current.previous) == null;
	}

	@Override
	public final boolean hasNext() {
		return this.isStart
			? this.map.head != null
			: this.current != null && this.current.next != null
		;
	}

	@Override
	public final Entry<K, V> next() {
		if (this.isStart) {
			this.current = this.map.head;
			this.isStart = false;
		} else this.current = this.current != null ? this.current.next : null;

		return this.current;
	}
}
