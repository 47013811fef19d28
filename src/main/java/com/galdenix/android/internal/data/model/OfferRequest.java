/*
 * Request body naming a placement id and its tags; the constructor leaves the app id unset for
 * setAppId to fill later.
 */
package com.galdenix.android.internal.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OfferRequest {
    /**
     * Not final, unlike the other fields, so setAppId can fill it after construction.
     */
    @SerializedName("appId")
    private String appId;

    @SerializedName("pid")
    private final String pid;

    @SerializedName("tags")
    private final List<String> tags;

    public OfferRequest(String pid, List<String> tags) {
        this.pid = pid;
        this.tags = tags;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
