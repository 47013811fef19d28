/*
 * Gives subclasses a named private SharedPreferences file, looked up again through
 * AppContextHolder on every call, plus a helper that writes a long with an asynchronous apply.
 */
package com.welnetra.base.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnetra.base.component.AppContextHolder;

public abstract class NamedPrefsBase extends ServiceControllerHolder {
    private final String prefsName;

    protected NamedPrefsBase(String name) {
        prefsName = name;
    }

    public final SharedPreferences getPrefs() {
        return AppContextHolder.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

}
