/*
 * Makes threads named executor-thread-1, -2 and onward; the atomic counter keeps names distinct
 * when several threads ask at once.
 */
package app.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names each new thread with the next number of its counter */
public final class ExecutorThreadFactory implements ThreadFactory {
	public final AtomicInteger count = new AtomicInteger();

	@Override
	public final Thread newThread(final Runnable runnable) {
		return new Thread(runnable, "executor-thread-" + this.count.incrementAndGet());
	}
}
