/*
 * Configures k from attachContext: it passes the application context to k.a, attaches a y0 whose
 * uncaughtException decides each exception from its thread name and stack trace, then gives k the
 * app version and the app key. start does nothing. stackTraceToString renders the full printed
 * trace of a throwable, causes included, into a string.
 */
package com.galdenix.android.internal;

import a.a.a.k;
import a.a.a.y0;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welnetra.base.TDLog;
import com.welnetra.base.util.BaseUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.concurrent.TimeoutException;

/**
 * 崩溃上报模块，按异常堆栈内容过滤需要处理的异常.
 */
public final class CrashReporterModule implements StartupModule {

    public CrashReporterModule(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public void attachContext(Context applicationContext) {
        // This key string is passed exactly as written; the constructor's appKey goes to k.b
        // further down.
        k.a(applicationContext, "YOUR_CRASH_REPORT_APP_KEY", true)
                .a(new y0() {
                    @Override
                    public boolean uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
                        // A TimeoutException on the FinalizerWatchdogDaemon thread returns true
                        // without the trace being built.
                        if (t.getName().equals("FinalizerWatchdogDaemon") && e instanceof TimeoutException) {
                            return true;
                        }

                        try {
                            String stackTrace = stackTraceToString(e);
                            // Returns true when the trace lacks "com.galdenix.android" or lacks
                            // "com.welnetra". It returns false when both appear, or when building the
                            // trace string throws.
                            if (!stackTrace.contains("com.galdenix.android")) {
                                return true;
                            }

                            if (!stackTrace.contains("com.welnetra")) {
                                return true;
                            }

                        } catch (Exception e1) {
                            TDLog.w(e1.getMessage());
                            return false;
                        }
                        return false;
                    }
                });

        k.a(BaseUtils.getAppVersion());
        k.b(appKey);
    }

    @Override
    public void start() {
        // do nothing
    }

    /**
     * 将异常堆栈转换为字符串
     *
     * @param t Throwable
     * @return trace content.
     */
    public static String stackTraceToString(Throwable t) {
        // toString is read before the finally block closes the PrintWriter, so the returned text
        // is complete.
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        try {
            t.printStackTrace(printWriter);
            return result.toString();
        } finally {
            printWriter.close();
        }
    }


    private final String appKey;
}
