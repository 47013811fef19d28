/*
 * Gson-mapped image entry holding only its URL, null when the key is absent.
 */
package com.galdenix.android.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class OfferImage {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
