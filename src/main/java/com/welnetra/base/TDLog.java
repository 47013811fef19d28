/*
 * Thin wrappers over android.util.Log under the tag "GaldeNix"; null messages print as "null". The
 * varargs w formats with String.format, which throws on a bad format.
 */
package com.welnetra.base;

import android.util.Log;

/**
 * The SDK's log, written under one tag.
 */
public final class TDLog {
    private static final String TAG = "GaldeNix";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
