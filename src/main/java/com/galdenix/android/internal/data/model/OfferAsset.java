/*
 * Gson-mapped content of an offer: a title, text, an icon image, named images and an action. It is
 * exposed through plain getters with no checks, so absent keys read as null.
 */
package com.galdenix.android.internal.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class OfferAsset {
    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private String content;

    @SerializedName("icon")
    private OfferImage icon;

    /**
     * Keyed by the names in the JSON object; getImages returns this same map, not a copy.
     */
    @SerializedName("images")
    private Map<String, OfferImage> images;

    @SerializedName("action")
    private OfferAction action;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public OfferImage getIcon() {
        return icon;
    }

    public Map<String, OfferImage> getImages() {
        return images;
    }

    public OfferAction getAction() {
        return action;
    }
}
