/*
 * One key-value pair of the config answer, filled by Gson from the JSON fields key and value.
 */
package com.galdenix.android.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class Config {
    @SerializedName("key")
    private String key;

    @SerializedName("value")
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
