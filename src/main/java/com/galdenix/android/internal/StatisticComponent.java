/*
 * A startup module that sets the statistics upload target: the statistic host from HostCache plus
 * /log/upload/v1, along with the app key and the country code.
 */
package com.galdenix.android.internal;

import android.content.Context;

import com.galdenix.android.internal.data.local.HostCache;
import com.galdenix.android.utils.country.CountryProvider;
import com.welnetra.analytics.StatisticManager;
import com.welnetra.base.component.AppContextHolder;

/**
 * Points the statistics at the host list's "statistic" host, with the app key and country code.
 */
public class StatisticComponent implements StartupModule {
    private static final String UPLOAD_PATH = "/log/upload/v1";

    private final String appKey;
    private Context context;

    public StatisticComponent(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public void attachContext(Context context) {
        // attachContext must run before start, because start reads this context.
        this.context = context.getApplicationContext();
        AppContextHolder.setContext(context);
    }

    @Override
    public void start() {
        applyStatisticConfig();
    }

    public void applyStatisticConfig() {
        updateCountryConfig(context, appKey);
    }

    public static void updateCountryConfig(Context context, String appKey) {
        // A statistic host URL H gives the upload URL H/log/upload/v1.
        String host = new HostCache(context).getHost("statistic").getUrl();
        StatisticManager.getInstance().setUploadConfig(host + UPLOAD_PATH, appKey,
                CountryProvider.getCountryCode(context));
    }
}
