/*
 * The request body carrying the app ID, written by Gson under appId.
 */
package com.galdenix.android.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class ConfigRequest {
    @SerializedName("appId")
    private final String appId;

    public ConfigRequest(String appId) {
        this.appId = appId;
    }
}
