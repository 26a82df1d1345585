/*
 * Lazily creates one shared ExecutorHolder using double-checked locking on the class. The volatile
 * field publishes the finished instance to other threads. The shared instance uses kind 0, so its
 * lock is a nested kind-1 holder.
 */
package app.executor;

import java.util.concurrent.Executors;

public final class ExecutorHolder {
	public static volatile ExecutorHolder instance;

	public final Object lock;
	
	// Kind 1 holds a plain lock object; any other kind wraps a kind-1 holder
	public ExecutorHolder(final int kind) {
		super();
		switch (kind) {
			case 1:
				this.lock = new Object();
				Executors.newFixedThreadPool(4, new ExecutorThreadFactory());
				break;
			default:
				this.lock = new ExecutorHolder(1);
				break;
		}
	}
	
	public final static ExecutorHolder getInstance() {
		if (instance != null) return instance;
		
		synchronized (ExecutorHolder.class) {
			if (instance == null) instance = new ExecutorHolder(0);
		}
		
		return instance;
	}
}
