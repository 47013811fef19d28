/*
 * Startup module that initializes AlchemyApp from the push configuration. attachContext only
 * stores the context; start reads the push config from ConfigManager and does nothing when push is
 * disabled or the app id is empty. The app key is passed as the channel and the config host as the
 * server URL.
 */
package com.galdenix.android.internal;

import android.content.Context;
import android.text.TextUtils;

import com.welnetra.alchemy.common.AlchemyApp;
import com.welnetra.alchemy.common.AlchemyOptions;
import com.galdenix.android.internal.data.ConfigManager;
import com.galdenix.android.internal.data.PushConfig;

public class AlchemyInitializer implements StartupModule {

    public AlchemyInitializer(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public void attachContext(Context applicationContext) {
        this.context = applicationContext;
    }

    @Override
    public void start() {
        PushConfig config = ConfigManager.getInstance().getPushConfig();
        if (!config.isPushEnabled() || TextUtils.isEmpty(config.getAppId())) {
            return;
        }

        AlchemyApp.initializeApp(context,
                AlchemyOptions.newBuilder(config.getAppId())
                        .channel(appKey)
                        .serverUrl(config.getHost()).build());
    }

    private final String appKey;

    private Context context;
}
