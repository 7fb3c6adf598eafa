/*
 * Wraps android.util.Log for four levels; the message goes through String.format only when
 * arguments are given, so a message with a bare % and no arguments is logged as it stands.
 */
package us.zoom.core.helper;

import android.util.Log;

/**
 * The app's log; a message with arguments is formatted with String.format.
 */
public final class ZMLog {
    private ZMLog() {
    }

    public static void d(String tag, String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void i(String tag, String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public static void w(String tag, String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    public static void e(String tag, String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    /**
     * A null or empty args array returns the message unchanged; with arguments, format("x=%d", 5)
     * gives "x=5".
     */
    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
