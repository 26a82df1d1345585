package app.brarovex.core;

import android.util.Log;

import java.io.File;

public abstract class LogUtils {
    /**
     * The file is rendered by its toString, which is its path as given. For example, new
     * File("x/y") with prefix "[" and suffix "]" gives "[x/y]".
     */
    public static String concatFile(File file, String prefix, String suffix) {
        return prefix+file+suffix;
    }

    // Fails a cast check whenever a value is present
    public static void checkNoValue(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    // Throws the null-parameter exception naming the first caller outside the intrinsics class
    public static void checkParameterNotNull(String param, int line) {
        if (line == 0) {
            StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
            int i = 0;
            String name = O.e_2.class.getName();
            while (!stacks[i].getClassName().equals(name)) {
                i++;
            }
            while (stacks[i].getClassName().equals(name)) {
                i++;
            }
            StackTraceElement cause = stacks[i];
            String nullTape = "Parameter specified as non-null is null: method " + cause.getClassName() + '.' + cause.getMethodName() + ", parameter " + param;
            NullPointerException npe = new NullPointerException(nullTape);
            O.e_2.f(npe, O.e_2.class.getName());
            throw npe;
        }
    }


    /**
     * The exception text follows the message with no separator, and no stack trace is logged.
     */
    public static void logError(String string, Exception exception, String tag) {
        Log.e(tag, string + exception);
    }
}
