/*
 * Keeps key/value entries in a linked chain from head to tail with a size count, and builds
 * equality, hashing and text form by walking that chain with its own iterator. Each iterator
 * handed out is recorded as a key in a weak map, so the map can reach live iterators while ones
 * nobody references are dropped by the garbage collector.
 */
package app.collections;

import java.util.Iterator;
import java.util.WeakHashMap;

public class SafeIterableMap<K, V> implements Iterable<Entry<K, V>> {
	
	public Entry<K, V> head;
	public Entry<K, V> tail;
	
	public final WeakHashMap<Object, Boolean> iterators = new WeakHashMap<Object, Boolean>();
	
	public int size = 0;
	
	/**
	 * Linear scan from head using equals, costing up to size steps. It returns null when no entry
	 * matches or the chain is empty.
	 */
	public Entry<K, V> find(final K k) {
		Entry<K, V> currentNode = this.head;
		
		while (currentNode != null && !currentNode.key.equals(k)) {
			currentNode = currentNode.next;
		}
		
		return currentNode;
	}
	
	@Override
    public final boolean equals(Object obj) {
        if (obj == this) {return true;}
        if (!(obj instanceof SafeIterableMap)) {return false;}
        final @SuppressWarnings("unchecked") SafeIterableMap<K, V> other = (SafeIterableMap<K, V>) obj;
        // Different sizes fail at once, without iterating either chain.
        if (this.size != other.size) {
            return false;
        } else {
        	final Iterator<Entry<K, V>> iteratorThis  = this .iterator();
        	final Iterator<Entry<K, V>> iteratorOther = other.iterator();
            while (iteratorThis.hasNext() && iteratorOther.hasNext()) {
            	final Entry<K, V> thisNext  = iteratorThis.next();
            	final Object otherNext = iteratorOther.next();
                if ((thisNext == null && otherNext != null) || (thisNext != null && !thisNext.equals(otherNext))) {
                    return false;
                }
            }
            // The two chains must end together; if either iterator still has entries, the maps
            // differ.
            return !(iteratorThis.hasNext() || iteratorOther.hasNext());
        }
    }
	
	@Override
    public final int hashCode() {
        int h = 0;
        final Iterator<Entry<K, V>> iterator = this.iterator();
        // Summing entry hashes gives equal maps equal codes, and an empty map yields 0.
        while (iterator.hasNext()) {h += iterator.next().hashCode();}
        return h;
    }
	
	@Override
	public final Iterator<Entry<K, V>> iterator() {
		final EntryIterator<K, V> iterator = new EntryIterator<K, V>(this.head, this.tail, 0);
		this.iterators.put(iterator, false);
		return iterator;
	}
	
	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder().append('[');
		final Iterator<Entry<K, V>> iterator = this.iterator();
		
		while(iterator.hasNext()) {
			builder.append(iterator.next().toString());
			if (iterator.hasNext()) builder.append(", ");
		}
		
		builder.append(']');
		
		return builder.toString();
	}
}
