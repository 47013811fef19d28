/*
 * A named back-end host: HostCache looks entries up by name, such as web or statistic, and callers
 * use the URL as a base.
 */
package com.galdenix.android.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class HostInfo {
    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
