/*
 * Coroutine exception handler that forwards uncaught coroutine exceptions to the platform's
 * uncaught-exception pre-handler, on API 26 and 27 only. It finds that pre-handler reflectively
 * through a Thread method and caches the lookup result in a volatile field, so later calls skip
 * reflection.
 */
package app.crash;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class DelegatingExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
	// Holds this object until the lookup has run, then the found Method or null
	private volatile Object _preHandler = this;

	public DelegatingExceptionHandler() {
		super(CoroutineExceptionHandler.Key);
	}

	@Override
	public void handleException(final CoroutineContext context, final Throwable exception) {
		try {
			dispatchUncaught(context, exception);
		} catch (ReflectiveOperationException e) {
			// Checked reflection failures are wrapped unchecked, because handleException declares
			// no checked exceptions.
			throw new RuntimeException(e);
		}
	}
	
	public void dispatchUncaught(final CoroutineContext context, final Throwable thrown) throws IllegalAccessException, InvocationTargetException {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return;

		Method          method; {
			Object preHandler = _preHandler;

			if (preHandler != this) {
				method = (Method) preHandler;
			}
			else {
				method = null;

				try {
					method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");

					// A method that is not public and static is treated as absent, so the invoke
					// below with a null target cannot be aimed at an instance method.
					if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isStatic(method.getModifiers())) {
						method = null;
					}
				}
				catch (Throwable thr) {
					method = null;
				}

				_preHandler = method;
			};
		};

		final Thread.UncaughtExceptionHandler handler; {
			Object preHandler = method != null
				? method.invoke(null, (Object[]) null)
				: null;

			// A null or non-handler result leaves nothing to call, and the exception is then not
			// forwarded.
			handler = preHandler instanceof Thread.UncaughtExceptionHandler
				? (Thread.UncaughtExceptionHandler) preHandler
				: null
			;
		};

		if (handler != null) handler.uncaughtException(Thread.currentThread(), thrown);
	}
}
