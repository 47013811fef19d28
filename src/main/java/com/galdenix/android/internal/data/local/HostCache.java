/*
 * Resolves service names to HostInfo entries, holding them in a concurrent map mirrored as JSON in
 * the "host_pref" preferences. The constructor restores that JSON, saveHosts merges new entries
 * and rewrites it, and removeHost drops one. When nothing is stored for a name, getHost falls back
 * to a fixed default URL.
 */
package com.galdenix.android.internal.data.local;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.welnetra.base.data.PrefsStore;
import com.welnetra.base.util.JsonUtils;
import com.galdenix.android.internal.data.model.HostInfo;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostCache {
    private static final String PREF_NAME = "host_pref";

    private static final String HOST_KEY = "host_cache_key";
    private static final String HOST_UPDATE_TIME_KEY = "host_update_time_key";

    private PrefsStore prefs;

    /**
     * hosts holds the stored entries and is persisted, while fallbackHosts holds the default
     * entries made by getHost and is never written to prefs.
     */
    private Map<String, HostInfo> hosts;
    private Map<String, HostInfo> fallbackHosts;

    public HostCache(Context context) {
        prefs = new PrefsStore(context, PREF_NAME);

        String json = prefs.getString(HOST_KEY, null);
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<ConcurrentHashMap<String, HostInfo>>() {
            }.getType();
            hosts = JsonUtils.fromJson(json, type);
        }

        // Covers a missing or empty string or a null parse result, so hosts is not null after
        // construction.
        if (hosts == null) {
            hosts = new ConcurrentHashMap<>();
        }

        fallbackHosts = new ConcurrentHashMap<>();
    }

    public static String getDefaultUrl(String name) {
        switch (name) {
            case "statistic":
                return "https://stats.service.example";
            case "config":
                return "https://config-api.service.example/online";
            case "offer":
                return "https://offer-api.service.example/online";
            default:
                return "https://main.service.example";
        }
    }

    public void saveHosts(List<HostInfo> hosts) {
        // Clearing runs before the empty check, so a null or empty list wipes the saved JSON and
        // time while the in-memory map keeps its entries.
        prefs.clear();

        if (hosts == null || hosts.isEmpty()) {
            return;
        }

        for (HostInfo host : hosts) {
            if (host == null) {
                continue;
            }

            // Entries are merged by name, so a host absent from the new list stays in the map and
            // in the rewritten JSON.
            this.hosts.put(host.getName(), host);
        }
        prefs.putLong(HOST_UPDATE_TIME_KEY, System.currentTimeMillis());
        prefs.putString(HOST_KEY, JsonUtils.toJson(this.hosts));
    }

    public boolean isEmpty() {
        return hosts.isEmpty();
    }

    public void removeHost(String hostName) {
        if (!hosts.containsKey(hostName)) {
            return;
        }

        hosts.remove(hostName);
        prefs.putString(HOST_KEY, JsonUtils.toJson(hosts));
    }

    @NonNull
    public HostInfo getHost(String name) {
        HostInfo host = null;
        try {
            host = hosts.get(name);
            if (host == null) {
                host = fallbackHosts.get(name);
            }
        } catch (Exception e) {
        }

        // An unknown name such as "offer" gets a new HostInfo with the default offer URL. It is
        // kept in fallbackHosts, so later calls return the same object.
        if (host == null) {
            host = new HostInfo();
            host.setName(name);
            host.setUrl(getDefaultUrl(name));

            fallbackHosts.put(name, host);
        }

        return host;
    }

    public long getUpdateTime() {
        return prefs.getLong(HOST_UPDATE_TIME_KEY, 0L);
    }
}
