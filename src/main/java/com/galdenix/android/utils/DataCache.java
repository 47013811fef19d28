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
        cache = new LruCache<>(20);
    }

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

    public <T> T get(String key) {
        Object block = null;
        try {
            block = cache.get(key);
        } catch (Exception ignored) {
        }
        return (T) block;
    }

    /**
     * @param key   存入标识
     * @param def   默认值
     * @param clazz 目标类型
     */
    public <T> T getOrDefaultByType(String key, T def, Type clazz) {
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
            Long block = (Long) cache.get(key);
            if (block == null) {
                block = storage.getLong(key, def);
                cache.put(key, block);
            }
            return block;
        } catch (Exception e) {
            TDLog.w("key %s cache occur error.", key);
            return storage.getLong(key, def);
        }
    }

    public String getString(String key, String def) {
        try {
            String block = (String) cache.get(key);
            if (TextUtils.isEmpty(block)) {
                block = storage.getString(key, def);
                cache.put(key, block);
            }
            return block;
        } catch (Exception e) {
            TDLog.w("key %s cache occur error.", key);
            return storage.getString(key, def);
        }
    }
}
