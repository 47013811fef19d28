/*
 * Wraps one SharedPreferences file. Its put methods return this so calls can be chained, and each
 * applies asynchronously. Its getters first drop a key whose expiry has passed. Expiry comes from
 * companion entries prefixed "ptime_" (when the value was put) and "etime_" (how long it lives).
 * This class reads and removes those entries but never writes them, so expiry only takes effect if
 * something else stores them.
 */
package com.welnetra.base.data;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private SharedPreferences prefs;

    public PrefsStore(Context context, String prefFileName)
    {
        prefs = context.getSharedPreferences(prefFileName,  Context.MODE_PRIVATE);
    }

    public PrefsStore(SharedPreferences sharedPreferences)
    {
        prefs = sharedPreferences;
    }

    private static String putTimeKey(String key)
    {
        return "ptime_" + key;
    }

    private static String expireTimeKey(String key)
    {
        return "etime_" + key;
    }

    private SharedPreferences.Editor editor()
    {
        return prefs.edit();
    }

    // Drops the key once more time than its "etime" span has passed since its "ptime".
    private void removeIfExpired(String key)
    {
        long now = System.currentTimeMillis();
        long expireAfter = prefs.getLong(expireTimeKey(key), -1);
        long putTime = prefs.getLong(putTimeKey(key), -1);
        // A -1 in either entry turns expiry off. With ptime 1000 and etime 500, a read at 1600
        // removes the key because 600 > 500, while a read at exactly 1500 keeps it because the
        // comparison is strict.
        if (expireAfter != -1 && putTime != -1 && now - putTime > expireAfter) {
            remove(key);
        }
    }

    public PrefsStore putInt(String key, int value)
    {
        editor().putInt(key, value).apply();
        return this;
    }

    public PrefsStore putLong(String key, long value)
    {
        editor().putLong(key, value).apply();
        return this;
    }

    public PrefsStore putString(String key, String value)
    {
        editor().putString(key, value).apply();
        return this;
    }

    /**
     * Expiry is checked before the read, so an expired key returns defaultValue rather than its
     * stale value.
     */
    public long getLong(String key, long defaultValue)
    {
        removeIfExpired(key);
        return prefs.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue)
    {
        removeIfExpired(key);
        return prefs.getString(key, defaultValue);
    }

    /**
     * Empties the whole file, including every key and companion entry, not only those written
     * through this instance.
     */
    public void clear()
    {
        editor().clear().apply();
    }

    /**
     * The value and both companion entries go in one edit, so no expiry data is left behind for a
     * key that no longer exists.
     */
    public void remove(String key)
    {
        editor()
            .remove(key)
            .remove(putTimeKey(key))
            .remove(expireTimeKey(key))
            .apply();
    }

}
