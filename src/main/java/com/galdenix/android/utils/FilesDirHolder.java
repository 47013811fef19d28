/*
 * Returns the app's files directory path. The path is looked up from the first context passed in,
 * then reused on later calls without checking the context again.
 */
package com.galdenix.android.utils;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Tools about files path
 */
public final class FilesDirHolder {
    private static String filesDir;

    public static String getFilesDirPath(@NonNull Context context) {
        if (filesDir == null) {
            filesDir = context.getFilesDir().getAbsolutePath();
        }
        return filesDir;
    }
}
