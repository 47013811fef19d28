/*
 * Removes one placement's cached creative, or tells whether any creative is cached.
 */
package com.galdenix.android.service;

public interface CreativeService {
    void removeCreative(String pid);

    boolean hasCache();
}
