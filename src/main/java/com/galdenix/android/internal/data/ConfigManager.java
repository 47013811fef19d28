/*
 * Serves the back end's key-value config. fetchConfig answers from the saved copy unless forced,
 * empty or older than an hour; otherwise it fetches through DataManager, saves the pairs and
 * answers with them. The typed getters read whatever copy is saved. init must follow
 * DataManager.init, because the constructor takes DataManager's config cache.
 */
package com.galdenix.android.internal.data;

import android.content.Context;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.internal.data.local.ConfigCache;
import com.galdenix.android.internal.data.model.Config;
import com.galdenix.android.internal.data.model.ConfigResponse;
import com.welnetra.base.TDLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The back end's config: served from the saved copy while it is fresh, else fetched and saved.
 */
public class ConfigManager {
    /**
     * One hour in ms, used when host_refresh_interval is missing or not a number.
     */
    private static final long DEFAULT_HOST_REFRESH_INTERVAL = 3600000L;

    private static ConfigManager instance;

    private final ConfigCache configCache;

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ConfigManager();
        }
    }

    /**
     * Null until init has run.
     */
    public static ConfigManager getInstance() {
        return instance;
    }

    private ConfigManager() {
        configCache = DataManager.getInstance().getConfigCache();
    }

    public void fetchConfig(boolean force, final DataActionCallback<RemoteConfig> callback) {
        Map<String, Object> saved = configCache.loadConfig();
        // force skips the saved copy; an empty copy also triggers a fetch.
        if (!force && !saved.isEmpty() && !DataManager.getInstance().isConfigExpired()) {
            callback.onSucceed(new RemoteConfig(saved));
            return;
        }

        DataManager.getInstance().fetchConfig(new DataActionCallback<ConfigResponse>() {
            @Override
            public void onSucceed(ConfigResponse response) {
                Map<String, Object> values = new HashMap<>();
                // A null answer or config list saves an empty map, so the next call fetches again.
                if (response != null && response.getConfigs() != null) {
                    for (Config config : response.getConfigs()) {
                        // On a duplicate key, the later entry wins.
                        values.put(config.getKey(), config.getValue());
                    }
                }
                configCache.saveConfig(values);
                callback.onSucceed(new RemoteConfig(values));
            }

            @Override
            public void onFailed(Exception error) {
                callback.onFailed(error);
            }
        });
    }

    public void refreshAsync(boolean force) {
        fetchConfig(force, new DataActionCallback<RemoteConfig>() {
            @Override
            public void onSucceed(RemoteConfig config) {
            }

            @Override
            public void onFailed(Exception error) {
                TDLog.w("config refresh failed: " + error);
            }
        });
    }

    public long getHostRefreshInterval() {
        try {
            // A missing key becomes "", which fails to parse and falls back: "600000" gives
            // 600000, while "" or "1h" gives 3600000.
            return Long.parseLong(config().getString("host_refresh_interval", ""));
        } catch (NumberFormatException e) {
            return DEFAULT_HOST_REFRESH_INTERVAL;
        }
    }

    public boolean isOpenWithSystemBrowser() {
        // Only "true", in any case, reads as true; any other value, or none, is false.
        return Boolean.parseBoolean(config().getString("open_with_browser", "false"));
    }

    public PushConfig getPushConfig() {
        RemoteConfig config = config();
        return new PushConfig(Boolean.parseBoolean(config.getString("push_enabled", "false")),
                config.getString("push_app_id", null), config.getString("push_host", null));
    }

    private RemoteConfig config() {
        return new RemoteConfig(configCache.loadConfig());
    }
}
