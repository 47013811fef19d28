package com.welnetra.base.util;

import java.io.File;

public final class FileUtils {

    /**
     * Creates the directory and its parents when missing; true when it exists afterwards.
     */
    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
