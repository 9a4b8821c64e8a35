package app.document.log;

import android.util.Log;

/**
 * Static logging helpers over android.util.Log; every call takes a tag and a message.
 */
public final class Log2 {

    private Log2() {
    }

    public static void debug(String tag, String msg) {
        // String.valueOf makes a null message log as "null" instead of reaching Log as null.
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * log writes at verbose level, not debug.
     */
    public static void log(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
