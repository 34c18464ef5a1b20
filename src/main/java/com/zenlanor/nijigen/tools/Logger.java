/*
 * Sends messages to logcat under a fixed default tag. debug and logWithTag make the same
 * debug-level calls as log, while info logs at info level.
 */
package com.zenlanor.nijigen.tools;

import android.util.Log;

public final class Logger {

    private static final String TAG = "Nijigen";

    private Logger() {}

    public static void log(String msg) {
        // String.valueOf turns a null message into "null", so Log never receives null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        // A null tag falls back to the default tag.
        Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        log(msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }
}
