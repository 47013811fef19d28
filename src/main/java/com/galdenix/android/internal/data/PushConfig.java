/*
 * Immutable push settings built by ConfigManager from push_enabled, push_app_id and push_host; the
 * strings are null when the keys are missing.
 */
package com.galdenix.android.internal.data;

public class PushConfig {
    private final boolean pushEnabled;
    private final String appId;
    private final String host;

    public PushConfig(boolean pushEnabled, String appId, String host) {
        this.pushEnabled = pushEnabled;
        this.appId = appId;
        this.host = host;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public String getAppId() {
        return appId;
    }

    public String getHost() {
        return host;
    }
}
