/*
 * Reads the host app's version name through the package manager, and the value DeviceInfoStore
 * returns from getGadId.
 */
package com.welnetra.base.util;

import android.content.Context;

import com.welnetra.base.component.AppContextHolder;
import com.welnetra.base.data.DeviceInfoStore;

public final class BaseUtils {

    /**
     * The host app's versionName, or "" when it can't be read.
     */
    public static String getAppVersion() {
        // Any exception, including a failed package lookup, yields an empty string instead of
        // propagating.
        try {
            Context context = AppContextHolder.getContext();
            String version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getGaid() {
        return DeviceInfoStore.getInstance().getGadId();
    }
}
