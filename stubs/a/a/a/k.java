/*
 * Stand-in for the crash reporter client (outside code that can't be had here). It installs an
 * uncaught-exception handler that asks the filter, logs a report for each crash the filter keeps,
 * and then hands the crash to the handler that was there before.
 */
package a.a.a;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class k {
    public static final String TAG = "CrashReport";

    private static volatile String version;
    private static volatile String user;

    private final String appKey;
    private final boolean enabled;

    private k(String appKey, boolean enabled) {
        this.appKey = appKey;
        this.enabled = enabled;
    }

    public static k a(Context context, String appKey, boolean enabled) {
        return new k(appKey, enabled);
    }

    /**
     * The app version written into each report.
     */
    public static void a(String appVersion) {
        version = appVersion;
    }

    /**
     * The user written into each report.
     */
    public static void b(String userId) {
        user = userId;
    }

    public k a(final y0 filter) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (enabled && !filter.uncaughtException(t, e)) {
                    StringWriter trace = new StringWriter();
                    e.printStackTrace(new PrintWriter(trace));
                    Log.e(TAG, "report app=" + appKey + " version=" + version + " user=" + user
                            + " thread=" + t.getName() + "\n" + trace);
                }
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
        return this;
    }
}
