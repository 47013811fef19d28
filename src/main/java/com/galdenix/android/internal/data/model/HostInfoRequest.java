/*
 * Request body that Gson serializes with the app id under "appId".
 */
package com.galdenix.android.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class HostInfoRequest {
    @SerializedName("appId")
    private final String appId;

    public HostInfoRequest(String appId) {
        this.appId = appId;
    }
}
