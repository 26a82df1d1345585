/*
 * Small static helpers: path string building, a null-parameter check that names the calling
 * method, and error logging under a caller-given tag. checkParameterNotNull and trimStackTrace
 * work together so the exception's message and stack start at the first frame outside this class.
 */
package app.brarovex.core;

import android.util.Log;

import java.io.File;
import java.util.Arrays;

public abstract class LogUtils {
    public static String concatFile(File file, String prefix, String suffix) {
        // A File's string form is its path, so the result is prefix + path + suffix.
        return prefix+file+suffix;
    }

    // Fails a cast check whenever a value is present
    public static void checkNoValue(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    // Throws the null-parameter exception naming the first caller outside this class
    public static void checkParameterNotNull(String param, int line) {
        // Only a line value of 0 throws; any other value returns without looking at param.
        if (line == 0) {
            StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
            int i = 0;
            String name = LogUtils.class.getName();
            // The first loop skips the frames above this class, such as getStackTrace itself; the
            // second skips this class's own frames, leaving the caller's frame.
            while (!stacks[i].getClassName().equals(name)) {
                i++;
            }
            while (stacks[i].getClassName().equals(name)) {
                i++;
            }
            StackTraceElement cause = stacks[i];
            String message = "Parameter specified as non-null is null: method " + cause.getClassName() + '.' + cause.getMethodName() + ", parameter " + param;
            NullPointerException npe = new NullPointerException(message);
            trimStackTrace(npe, LogUtils.class.getName());
            throw npe;
        }
    }

    // Drops the leading frames up to and including the last frame of the given class
    private static void trimStackTrace(Throwable throwable, String className) {
        StackTraceElement[] stack = throwable.getStackTrace();
        int last = -1;
        for (int i = 0; i < stack.length; i++) {
            if (className.equals(stack[i].getClassName())) last = i;
        }
        // If no frame matches, last stays -1 and the whole trace is kept.
        throwable.setStackTrace(Arrays.copyOfRange(stack, last + 1, stack.length));
    }

    /**
     * Logs the text followed by the exception's toString, with no stack trace.
     */
    public static void logError(String string, Exception exception, String tag) {
        Log.e(tag, string + exception);
    }
}
