package com.welnetra.analytics.impl;

import java.io.File;

/**
 * Uploads one stashed file. Implementations need a public no-argument constructor.
 */
public interface UploadDelegate {
    /**
     * @return true once the file was accepted, so it can be deleted.
     */
    boolean upload(File file);
}
