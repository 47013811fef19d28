/*
 * Pairs a page URL with the resource URLs to preload for it, mapped to and from JSON under "url"
 * and "resources".
 */
package com.galdenix.android.internal.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page and the resources to preload for it.
 */
public class StaticResourceResponse {
    @SerializedName("url")
    private String url;

    @SerializedName("resources")
    private List<String> resourceUrls;

    /**
     * Stores the given list reference as is; getResourceUrls returns that same list.
     */
    public StaticResourceResponse(String url, List<String> resourceUrls) {
        this.url = url;
        this.resourceUrls = resourceUrls;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getResourceUrls() {
        return resourceUrls;
    }
}
