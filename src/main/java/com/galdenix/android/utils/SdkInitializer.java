/*
 * Starts the SDK's data, config, hybrid, statistic and crash-reporting modules once per process.
 * It keeps the ID pair from the latest init in static fields. saveState and restoreState carry
 * those IDs through a Bundle, so a restored activity can start the SDK again when the process has
 * been recreated.
 */
package com.galdenix.android.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.welnetra.base.TDLog;
import com.galdenix.android.hybrid.HybridManager;
import com.galdenix.android.internal.CrashReporterModule;
import com.galdenix.android.internal.StatisticComponent;
import com.galdenix.android.internal.data.ConfigManager;
import com.galdenix.android.internal.data.DataManager;

public class SdkInitializer {
    private static String gaId;
    private static String appId;
    private static boolean initialized = false;

    @WorkerThread
    public static boolean init(Context context, String gaid, String appid) {
        // If any argument is null, the saved IDs are left as they are and the current state is
        // returned, which is false before the first successful init.
        if (context == null || gaid == null || appid == null) {
            TDLog.w("SDK initCore error, configResponse==null");
            return initialized;
        }

        gaId = gaid;
        appId = appid;

        // The IDs above are replaced on every valid call, but the modules are started only once. A
        // later call with different IDs does not start them again with those IDs.
        if (!initialized) {
            DataManager.init(context, appId);
            ConfigManager.init(context);
            HybridManager.getInstance().init(context);
            StatisticComponent statisticComponent = new StatisticComponent(appId);
            statisticComponent.attachContext(context);
            CrashReporterModule crashReporterModule = new CrashReporterModule(appId);
            crashReporterModule.attachContext(context);
            // The statistic config is applied only after both components are attached to the
            // context.
            statisticComponent.applyStatisticConfig();
            initialized = true;
        }

        return initialized;
    }

    public static void saveState(Bundle outState) {
        if (outState == null) return;

        outState.putString("key_ga_id", gaId);
        outState.putString("key_app_id", appId);
    }

    public static void restoreState(@NonNull Context context, Bundle savedState) {
        if (savedState == null) return;

        if (!isInitialized()) {
            gaId = savedState.getString("key_ga_id");
            // appId defaults to an empty string, but gaId can come back null. In that case init
            // returns without starting anything.
            appId = savedState.getString("key_app_id", "");
            init(context, gaId, appId);
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
