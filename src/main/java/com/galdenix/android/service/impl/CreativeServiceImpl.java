/*
 * Process-wide singleton that deletes or checks creatives. They live in one prefs file under keys
 * made of "creative_" plus a placement id.
 */
package com.galdenix.android.service.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdenix.android.service.CreativeService;
import com.welnetra.base.data.PrefsStore;

/**
 * Works on the prefs file that CreativeCache writes its creatives to.
 */
public class CreativeServiceImpl implements CreativeService {
    private static final String PREF_NAME = "GALDENIX%PREF_CREATIVE";
    private static final String KEY_PREFIX = "creative_";
    private static CreativeServiceImpl instance;

    private final Context context;

    /**
     * Synchronized so that concurrent first calls build only one instance. It keeps the
     * application context, not the caller's context.
     */
    public static synchronized CreativeServiceImpl getInstance(Context context) {
        if (instance == null) {
            instance = new CreativeServiceImpl(context.getApplicationContext());
        }
        return instance;
    }

    private CreativeServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public void removeCreative(String pid) {
        // For pid "p1" this removes the key "creative_p1" and leaves other keys in place.
        new PrefsStore(context, PREF_NAME).remove(KEY_PREFIX + pid);
    }

    @Override
    public boolean hasCache() {
        // Lists every key in the file. It returns true at the first key with the prefix, and false
        // for an empty file.
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(KEY_PREFIX)) {
                return true;
            }
        }
        return false;
    }
}
