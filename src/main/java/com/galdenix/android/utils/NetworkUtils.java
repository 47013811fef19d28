/*
 * Checks whether the device is connected to a network, using the active network reported by
 * ConnectivityManager.
 */
package com.galdenix.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkInfo findActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the service is not available, this returns null, and isNetworkConnected then reports
        // false.
        return connectivityMgr == null ? null : connectivityMgr.getActiveNetworkInfo();
    }

    /**
     * @return true if device has connected to network
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo network = findActiveNetworkInfo(context);
        return network != null && network.isConnected();
    }

}
