/*
 * Pairs a page URL with the resource URLs to preload for it; HybridManager builds one per page for
 * its preload task.
 */
package com.galdenix.android.hybrid.preload;

import java.util.List;

public class PreLoadRequest {
    private final String url;
    private final List<String> resourceUrls;

    public PreLoadRequest(String url, List<String> resourceUrls) {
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
