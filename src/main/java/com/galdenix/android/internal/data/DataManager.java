/*
 * A process-wide holder of the config cache, the creative cache and a remote source that wraps the
 * network source with HostCache and the app key. Placement loads go to the cache first, while
 * tagged offer fetches and downloads go straight to the remote source. isConfigExpired lets
 * ConfigManager decide when to refetch. getInstance returns null until init has run.
 */
package com.galdenix.android.internal.data;

import android.content.Context;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.internal.data.local.ConfigCache;
import com.galdenix.android.internal.data.local.CreativeCache;
import com.galdenix.android.internal.data.local.HostCache;
import com.galdenix.android.internal.data.model.ConfigResponse;
import com.galdenix.android.internal.data.model.OfferRequest;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.internal.data.remote.CachedRemoteDataSource;
import com.galdenix.android.internal.data.remote.NetRemoteDataSource;
import com.galdenix.android.internal.data.remote.RemoteDataSource;
import com.welnetra.base.TDLog;

import java.io.InputStream;
import java.util.List;

/**
 * Owns the caches and the remote data source, and joins them for the SDK's requests.
 */
public class DataManager {
    private static final long CONFIG_MAX_AGE = 3600000L;

    private static DataManager instance;

    private final ConfigCache configCache;
    private final CreativeCache creativeCache;
    private final RemoteDataSource remoteDataSource;

    public static synchronized void init(Context context, String appKey) {
        if (instance == null) {
            // Keeps the application context; later init calls, even with another app key, are
            // ignored.
            instance = new DataManager(context.getApplicationContext(), appKey);
        }
    }

    public static DataManager getInstance() {
        return instance;
    }

    private DataManager(Context context, String appKey) {
        configCache = new ConfigCache(context);
        creativeCache = new CreativeCache(context);
        remoteDataSource = new CachedRemoteDataSource(context,
                new NetRemoteDataSource(context, appKey), appKey, new HostCache(context));
    }

    /**
     * Package-private so ConfigManager shares this same cache.
     */
    ConfigCache getConfigCache() {
        return configCache;
    }

    void fetchConfig(DataActionCallback<ConfigResponse> callback) {
        remoteDataSource.fetchConfig(callback);
    }

    /**
     * A cached creative is answered at once and refreshed behind it; otherwise it is fetched,
     * saved, then answered.
     */
    public void loadPlacement(String pid, final DataActionCallback<PlacementResponse> callback) {
        PlacementResponse cached = creativeCache.getCreative(pid);
        if (cached != null) {
            // Answered before the refresh starts, so the caller gets the cached copy and only
            // later loads see the refreshed one.
            callback.onSucceed(cached);
            // The refresh only updates the cache; a failure is logged and never reaches the
            // caller, who was already answered.
            remoteDataSource.fetchOffersAsync(new OfferRequest(pid, null), new DataActionCallback<PlacementResponse>() {
                @Override
                public void onSucceed(PlacementResponse response) {
                    creativeCache.saveCreative(response);
                }

                @Override
                public void onFailed(Exception error) {
                    TDLog.w("placement refresh failed: " + error);
                }
            });
            return;
        }

        remoteDataSource.fetchOffers(new OfferRequest(pid, null), new DataActionCallback<PlacementResponse>() {
            @Override
            public void onSucceed(PlacementResponse response) {
                // Saved before answering, so the next load of this pid can be served from the
                // cache.
                creativeCache.saveCreative(response);
                callback.onSucceed(response);
            }

            @Override
            public void onFailed(Exception error) {
                callback.onFailed(error);
            }
        });
    }

    /**
     * Offers for the tags, not cached.
     */
    public void fetchOffers(String pid, List<String> tags, DataActionCallback<PlacementResponse> callback) {
        // Tagged requests bypass the creative cache both ways: nothing is read from it and nothing
        // is saved.
        remoteDataSource.fetchOffers(new OfferRequest(pid, tags), callback);
    }

    public void fetchStream(String url, DataActionCallback<InputStream> callback) {
        remoteDataSource.download(url, callback);
    }

    public boolean hasValidPlacementCache() {
        return creativeCache.hasCache();
    }

    public boolean isConfigExpired() {
        // Expired when the last save is more than an hour old: 30 minutes ago gives 1800000 ms and
        // is fresh, while 61 minutes ago gives 3660000 and is expired.
        return System.currentTimeMillis() - configCache.getUpdateTime() > CONFIG_MAX_AGE;
    }
}
