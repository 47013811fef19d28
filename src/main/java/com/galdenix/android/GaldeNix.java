/*
 * Holds the process-wide debug switch; volatile, so a change from one thread is seen by all
 * threads.
 */
package com.galdenix.android;

public final class GaldeNix {
    private static volatile boolean debugEnabled;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
}
