/*
 * Small map from int keys to objects, backed by an Android SparseArray and kept sorted by key. It
 * offers fluent puts and a shallow copy. copyOf and clone copy the references to the values, not
 * the values themselves.
 */
package com.welnetra.base.collection;

import android.util.SparseArray;

public class ParamMap {

    public static ParamMap create() {
        return new ParamMap();
    }

    public static ParamMap createWith(int key, Object value) {
        return create().put(key, value);
    }

    public static ParamMap copyOf(ParamMap map) {
        return create().putAll(map);
    }

    private final SparseArray<Object> values;

    private ParamMap() {
        values = new SparseArray<>();
    }

    public <T> T get(int key) {
        return getOrDefault(key, null);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(int key, T defaultValue) {
        // A missing key and a key stored with null both return the default. Because the cast is
        // unchecked, a value of the wrong type fails with ClassCastException where the caller
        // assigns it.
        Object value = values.get(key, defaultValue);
        if (value == null) {
            return defaultValue;
        }
        return (T) value;
    }

    public ParamMap putAll(ParamMap params) {
        // Entries are appended in the source's ascending key order, and a key already present here
        // is overwritten. A null argument throws NullPointerException.
        for (int i = 0; i < params.size(); i++) {
            values.append(params.keyAt(i), params.valueAt(i));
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

    public int keyAt(int i) {
        return values.keyAt(i);
    }

    public Object valueAt(int i) {
        return values.valueAt(i);
    }

    public ParamMap put(int key, Object value) {
        // append is fastest when the key is larger than any key already stored. Otherwise it falls
        // back to a sorted insert, and a repeated key replaces the old value.
        values.append(key, value);
        return this;
    }

    @Override
    public String toString() {
        if (size() <= 0) {
            return "{}";
        }
        // The capacity is only a guess of 28 chars per entry, e.g. 3 entries start at 84.
        StringBuilder buffer = new StringBuilder(size() * 28);
        buffer.append('{');
        for (int i = 0; i < size(); i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(keyAt(i));
            buffer.append('=');
            Object value = valueAt(i);
            // A map stored inside itself prints as a marker, so toString cannot recurse without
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
