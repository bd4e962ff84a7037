/*
 * Forwards every call unchanged to android.util.Log. The constant flags let callers write if
 * (Log.W) Log.w(...), so messages of disabled levels are never built.
 */
package de.quavatra.realtime.app.util;

/**
 * The app's logging front end: forwards to {@link android.util.Log}. The flags gate each level so
 * that callers can skip building messages of levels that are off.
 */
public final class Log {

    /**
     * Verbose and debug are off. Because the flags are compile-time constants, code guarded by
     * them can be left out by the compiler.
     */
    public static final boolean V = false;
    public static final boolean D = false;
    public static final boolean I = true;
    public static final boolean W = true;
    public static final boolean E = true;

    private Log() {
    }

    /**
     * The methods do not read the flags themselves, so an unguarded call logs at any level.
     */
    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        android.util.Log.v(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        android.util.Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        android.util.Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    /**
     * Logs the throwable with no message text.
     */
    public static void w(String tag, Throwable tr) {
        android.util.Log.w(tag, tr);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
