/*
 * Immutable holder of one offer's display fields for a placement: its ids, title, text content and
 * image URL, all fixed at construction.
 */
package com.galdenix.android.creative.model;

public class CreativeMaterial {
    private final String offerId;
    private final String pid;
    private final String title;
    private final String content;
    private final String imageUrl;

    /**
     * No value is checked; nulls are stored as given.
     */
    public CreativeMaterial(String offerId, String pid, String title, String content, String imageUrl) {
        this.offerId = offerId;
        this.pid = pid;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getPid() {
        return pid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
