/*
 * Maps int keys to values of any type, backed by a SparseArray. It can be copied, cloned and
 * printed. put and putAll return this, so calls can be chained.
 */
package com.galdenix.android.utils;

import android.util.SparseArray;

public class ParamMap {
    public static ParamMap create() {
        return new ParamMap();
    }

    public static ParamMap copyOf(ParamMap other) {
        return create().putAll(other);
    }

    private final SparseArray<Object> values = new SparseArray<>();

    private ParamMap() {

    }

    public <T> T get(int paramKey) {
        return getOrDefault(paramKey, null);
    }

    public <T> T getOrDefault(int paramKey, T def) {
        // The cast is unchecked, so a type that does not match only fails where the caller uses
        // the value. def is returned only when the key is absent.
        return (T) values.get(paramKey, def);
    }

    public boolean contains(int paramKey) {
        return values.indexOfKey(paramKey) >= 0;
    }

    public ParamMap putAll(ParamMap other) {
        int size = other.size();
        for (int index = 0; index < size; index++) {
            // SparseArray.append adds to the end when keys arrive in increasing order. Otherwise
            // it falls back to a sorted insert, and an existing key has its value replaced.
            values.append(other.keyAt(index), other.valueAt(index));
        }
        return this;
    }

    @Override
    public ParamMap clone() {
        return copyOf(this);
    }

    public int size() {
        return values.size();
    }

    public int keyAt(int index) {
        return values.keyAt(index);
    }

    public Object valueAt(int index) {
        return values.valueAt(index);
    }

    public ParamMap put(int paramKey, Object paramValue) {
        values.append(paramKey, paramValue);
        return this;
    }

    @Override
    public String toString() {
        int numItems = size();
        if (numItems <= 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(numItems * 28);
        buffer.append('{');
        for (int i = 0; i < size(); i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(keyAt(i));
            buffer.append('=');
            Object value = valueAt(i);
            // A map that contains itself is printed as "(this Map)" instead of recursing without
            // end.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
