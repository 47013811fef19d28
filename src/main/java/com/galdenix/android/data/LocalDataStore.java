/*
 * Keeps the list of preloaded page URLs as one JSON string in a prefs file, behind a process-wide
 * singleton.
 */
package com.galdenix.android.data;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.welnetra.base.data.PrefsStore;
import com.welnetra.base.util.JsonUtils;

import java.util.List;

/**
 * The preloaded page URLs, kept as a JSON list in prefs.
 */
public class LocalDataStore {
    private static final String KEY_URLS = "preload_urls";
    private static LocalDataStore instance;

    private final PrefsStore store;

    /**
     * The first caller's application context is kept, so an activity passed here is not held.
     */
    public static synchronized LocalDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new LocalDataStore(context.getApplicationContext());
        }
        return instance;
    }

    private LocalDataStore(Context context) {
        store = new PrefsStore(context, "GALDENIX%PREF_LOCAL");
    }

    public List<String> getUrls() {
        return JsonUtils.fromJson(store.getString(KEY_URLS, null), new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * Replaces the whole stored list; there is no append.
     */
    public void saveUrls(List<String> urls) {
        store.putString(KEY_URLS, JsonUtils.toJson(urls));
    }
}
