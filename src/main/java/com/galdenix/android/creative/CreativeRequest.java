/*
 * Carries a placement id and optional tags for loadCreative.
 */
package com.galdenix.android.creative;

public class CreativeRequest {
    private final String pid;
    private final String[] tags;

    /**
     * With no tags, the varargs give an empty array, not null.
     */
    public CreativeRequest(String pid, String... tags) {
        this.pid = pid;
        this.tags = tags;
    }

    public String pid() {
        return pid;
    }

    public String[] tags() {
        return tags;
    }
}
