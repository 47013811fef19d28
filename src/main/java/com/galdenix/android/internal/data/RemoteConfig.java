/*
 * A read-only view over a config map, with string lookups.
 */
package com.galdenix.android.internal.data;

import java.util.Map;

/**
 * The back end's config, key to value.
 */
public class RemoteConfig {
    private final Map<String, Object> values;

    public RemoteConfig(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String key, String def) {
        Object value = values.get(key);
        // Any stored value is turned into text, so true gives "true"; a missing key or a null
        // value gives def.
        return value == null ? def : String.valueOf(value);
    }
}
