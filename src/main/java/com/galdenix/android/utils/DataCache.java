/*
 * Caches values in memory in front of a PrefsStore. Every put writes to the store first and then
 * to an in-memory LRU cache. The reads check memory first, load missing entries from the store and
 * cache them, and fall back to a default. Objects are stored as JSON and parsed back with a Type
 * or a Class.
 */
package com.galdenix.android.utils;

import android.text.TextUtils;
import android.util.LruCache;

import com.welnetra.base.TDLog;
import com.welnetra.base.data.PrefsStore;
import com.welnetra.base.util.EmptyUtils;
import com.welnetra.base.util.JsonUtils;

import java.lang.reflect.Type;

public class DataCache {
    private final PrefsStore storage;
    private final LruCache<Object, Object> cache;

    public DataCache(PrefsStore store) {
        storage = store;
        // The memory cache holds at most 20 entries. When it is full, the least recently used
        // entry is dropped, but it can still be reloaded from storage.
        cache = new LruCache<>(20);
    }

    /**
     * The store receives JSON while memory keeps the original object. Reading it back from memory
     * therefore returns the same instance, and reading it from storage returns a new one parsed
     * from JSON.
     */
    public void put(String key, Object value) {
        storage.putString(key, JsonUtils.toJson(value));
        cache.put(key, value);
    }

    /**
     * @param key 索引
     * @param value 值
     */
    public void putLong(String key, long value){
        storage.putLong(key, value);
        cache.put(key, value);
    }

    public void putString(String key, String value) {
        storage.putString(key, value);
        cache.put(key, value);
    }

    /**
     * This method reads memory only and never checks storage, so it returns null for any key that
     * was evicted or never loaded. A wrong type T only fails with a ClassCastException where the
     * caller uses the result.
     */
    public <T> T get(String key) {
        Object value = null;
        try {
            value = cache.get(key);
        } catch (Exception ignored) {
        }
        return (T) value;
    }

    /**
     * @param key   存入标识
     * @param def   默认值
     * @param type  目标类型
     */
    public <T> T getOrDefaultByType(String key, T def, Type type) {
        Object result = null;
        try {
            result = cache.get(key);
            // Storage is read only when memory has nothing for the key. An empty JSON string is
            // not parsed, so the result stays null.
            if (result == null) {
                String json = storage.getString(key, "");
                if (!EmptyUtils.isEmpty(json)) {
                    result = JsonUtils.fromJson(json, type);
                    cache.put(key, result);
                }
            }
        } catch (Exception ignore) {
            TDLog.w("key %s cache occur error.", key);
        }
        // A parse failure, or a result that EmptyUtils reports as empty, gives back def instead.
        return EmptyUtils.isEmpty(result) ? def : (T) result;
    }

    /**
     * @param key    存入标识
     * @param def    默认值
     * @param clazz class对象
     */
    public <T> T getOrDefaultByClass(String key, T def, Class<T> clazz) {
        Object result = null;
        try {
            result = cache.get(key);
            if (result == null) {
                String json = storage.getString(key, "");
                if (!EmptyUtils.isEmpty(json)) {
                    result = JsonUtils.fromJson(json, clazz);
                    cache.put(key, result);
                }
            }
        } catch (Exception ignore) {
            TDLog.w("key %s cache occur error.", key);
        }
        return EmptyUtils.isEmpty(result) ? def : (T) result;
    }


    public long getLong(String key, long def) {
        try {
            // If memory holds a non-Long value for the key, the cast throws. The catch then reads
            // storage directly.
            Long value = (Long) cache.get(key);
            if (value == null) {
                value = storage.getLong(key, def);
                cache.put(key, value);
            }
            return value;
        } catch (Exception e) {
            TDLog.w("key %s cache occur error.", key);
            return storage.getLong(key, def);
        }
    }

    public String getString(String key, String def) {
        try {
            String value = (String) cache.get(key);
            // An empty cached string counts as a miss, so an empty value is reloaded from storage
            // each time. If storage returns null, cache.put throws, and the catch reads storage
            // again.
            if (TextUtils.isEmpty(value)) {
                value = storage.getString(key, def);
                cache.put(key, value);
            }
            return value;
        } catch (Exception e) {
            TDLog.w("key %s cache occur error.", key);
            return storage.getString(key, def);
        }
    }
}
