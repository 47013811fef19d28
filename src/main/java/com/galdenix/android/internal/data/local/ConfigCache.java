/*
 * Keeps the latest config map and the time it was saved in a preferences store named
 * "config_pref", wrapped by DataCache for typed reads and writes. saveConfig stamps the time and
 * stores the map, while loadConfig and getUpdateTime read them back.
 */
package com.galdenix.android.internal.data.local;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.welnetra.base.data.PrefsStore;
import com.galdenix.android.utils.DataCache;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

public class ConfigCache {
    private static final String PREF_NAME = "config_pref";

    private static final String CONFIG_KEY = "config_cache_key";
    private static final String CONFIG_UPDATE_TIME_KEY = "config_update_time_key";

    private DataCache store;

    public ConfigCache(Context context) {
        store = new DataCache(new PrefsStore(context, PREF_NAME));
    }

    public void saveConfig(Map<String, Object> configs) {
        store.putLong(CONFIG_UPDATE_TIME_KEY, System.currentTimeMillis());
        store.put(CONFIG_KEY, configs);
    }

    public Map<String, Object> loadConfig() {
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        // The TypeToken carries the full generic Map type so the stored value is read back as a
        // map, and a missing entry yields an empty map rather than null.
        return store.getOrDefaultByType(CONFIG_KEY, Collections.<String, Object>emptyMap(), type);
    }

    public long getUpdateTime() {
        // A result of 0 means no config has been saved yet.
        return store.getLong(CONFIG_UPDATE_TIME_KEY, 0L);
    }
}
