/*
 * Keeps the application context in a static field so code without a Context can reach platform
 * services. setContext must run before any getter.
 */
package com.welnetra.base.component;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.welnetra.base.debug.Preconditions;

public final class AppContextHolder {
    private static Context context;

    public static void setContext(Context context) {
        // Stores the application context rather than the given one, so an Activity passed in is
        // not retained. A null argument throws NullPointerException.
        AppContextHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        Preconditions.check(context != null, "init first!");
        return context;
    }

    /**
     * Unlike getContext, this getter and those below skip the init check, so before setContext
     * they throw NullPointerException.
     */
    public static Resources getResources() {
        return context.getResources();
    }

    public static ContentResolver getContentResolver() {
        return context.getContentResolver();
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    public static PackageManager getPackageManager() {
        return context.getPackageManager();
    }
}
