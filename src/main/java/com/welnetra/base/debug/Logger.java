/*
 * Writes error and debug lines under a tag the caller chooses; logFormatted just forwards to
 * logFormat. Formatting happens before Log.d is called.
 */
package com.welnetra.base.debug;

import android.util.Log;

public final class Logger {

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logFormat(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void logFormatted(String tag, String format, Object... args) {
        logFormat(tag, format, args);
    }
}
