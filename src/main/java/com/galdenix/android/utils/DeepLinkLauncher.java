/*
 * Opens a deep-link URL by starting TDDeepLinkActivity with the URL as the intent data. It reports
 * success as a boolean instead of throwing.
 */
package com.galdenix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.welnetra.base.TDLog;
import com.galdenix.android.activity.TDDeepLinkActivity;

public class DeepLinkLauncher {

    /**
     * 打开deep link
     *
     * @param url deep link
     * @return 是否成功打开, 出现异常时返回false
     */
    public static boolean openDeepLink(@NonNull Context context, @NonNull String url) {
        try {
            Intent deepLinkIntent = new Intent(context, TDDeepLinkActivity.class);
            deepLinkIntent.setData(Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity,
            // such as an application context.
            deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(deepLinkIntent);
            return true;
        } catch (Exception e) {
            TDLog.e(e.getMessage());
        }
        return false;
    }
}
