/*
 * Wraps another RemoteDataSource so that config and offer requests first make sure the host list
 * is present and fresh. checkHostCache decides whether to call fetchHosts, whose wrapper saves the
 * returned hosts into the shared HostCache, updates the country code and statistics, and reports
 * the outcome. Only after that callback does the wrapped request go to the delegate. download
 * skips the host check, and the constructor hands the same HostCache to the delegate so both
 * resolve URLs from it.
 */
package com.galdenix.android.internal.data.remote;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.internal.StatisticComponent;
import com.galdenix.android.internal.data.ConfigManager;
import com.galdenix.android.internal.data.local.HostCache;
import com.galdenix.android.internal.data.model.ConfigResponse;
import com.galdenix.android.internal.data.model.HostResponse;
import com.galdenix.android.internal.data.model.OfferRequest;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.statistic.ErrorStatistics;
import com.galdenix.android.utils.country.CountryProvider;

import java.io.InputStream;

public class CachedRemoteDataSource implements RemoteDataSource {
    private RemoteDataSource delegate;
    private String appKey;
    private HostCache hostCache;

    private Context context;

    public CachedRemoteDataSource(Context context, RemoteDataSource remoteDataSource, String appKey,
            HostCache hostCache) {
        delegate = remoteDataSource;
        this.appKey = appKey;

        this.hostCache = hostCache;
        setHostCache(hostCache);

        this.context = context;
    }

    private HostCache getHostCache() {
        return hostCache;
    }

    /**
     * Refreshes when no host is cached or when the last save is older than the configured
     * interval. With an interval of 3600000 ms, a save made 4000000 ms ago triggers a refresh.
     * Both refresh outcomes report success, so callers go on either way, and the Boolean is true
     * only when the cache was used without a refresh.
     */
    private void checkHostCache(@NonNull final DataActionCallback<Boolean> callback) {
        if (getHostCache().isEmpty() || System.currentTimeMillis() - getHostCache().getUpdateTime()
                > ConfigManager.getInstance().getHostRefreshInterval()) {
            fetchHosts(new DataActionCallback<HostResponse>() {
                @Override
                public void onSucceed(HostResponse hostResponse) {
                    callback.onSucceed(false);
                }

                @Override
                public void onFailed(Exception e) {
                    // 拉取失败时仍继续后续请求
                    callback.onSucceed(false);
                }
            });
        } else {
            callback.onSucceed(true);
        }
    }

    @Override
    public void fetchConfig(final DataActionCallback<ConfigResponse> callback) {
        checkHostCache(new DataActionCallback<Boolean>() {
            @Override
            public void onSucceed(Boolean cacheUsed) {
                delegate.fetchConfig(callback);
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFailed(e);
            }
        });
    }

    @Override
    public void fetchHosts(final DataActionCallback<HostResponse> callback) {
        delegate.fetchHosts(new DataActionCallback<HostResponse>() {
            @Override
            public void onSucceed(HostResponse hostResponse) {
                if (hostResponse == null || hostResponse.getHostInfoList() == null
                        || hostResponse.getHostInfoList().isEmpty()) {
                    // An empty reply drops the "host" entry, so the next getHost("host") falls
                    // back to the default URL.
                    getHostCache().removeHost("host");
                    callback.onFailed(new Exception("hosts is empty"));
                } else {
                    getHostCache().saveHosts(hostResponse.getHostInfoList());

                    // The country code arrives with the host reply, so it is stored before
                    // updateCountryConfig runs for this appKey.
                    CountryProvider.setCountryCode(context, hostResponse.getCountryCode());
                    StatisticComponent.updateCountryConfig(context, appKey);

                    // internal statistic
                    ErrorStatistics.reportHostResult("0", "Success");

                    callback.onSucceed(hostResponse);
                }
            }

            @Override
            public void onFailed(Exception e) {
                // The caller is notified before "host" is removed and the failure is reported.
                // Errors that are not GaldeNixException are reported with code "1".
                callback.onFailed(e);

                // A GaldeNixException reports its own code instead, so a code of 3 is sent as "3".
                String code = "1";
                if (e instanceof GaldeNixException) {
                    code = String.valueOf(((GaldeNixException) e).getCode());
                }

                // remove the cached host entry
                getHostCache().removeHost("host");

                // internal statistic
                ErrorStatistics.reportHostResult(code, e.getMessage());
            }
        });
    }

    @Override
    public void fetchOffers(final OfferRequest request,
            final DataActionCallback<PlacementResponse> callback) {
        checkHostCache(new DataActionCallback<Boolean>() {
            @Override
            public void onSucceed(Boolean cacheUsed) {
                // The request reaches the delegate only after the host check calls back, whether
                // or not the hosts were refreshed.
                delegate.fetchOffers(request, callback);
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFailed(e);
            }
        });
    }

    @Override
    public void fetchOffersAsync(final OfferRequest request,
            final DataActionCallback<PlacementResponse> callback) {
        checkHostCache(new DataActionCallback<Boolean>() {
            @Override
            public void onSucceed(Boolean cacheUsed) {
                delegate.fetchOffersAsync(request, callback);
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFailed(e);
            }
        });
    }

    @Override
    public void download(String url, DataActionCallback<InputStream> callback) {
        // Downloads take a full URL, so no host lookup or refresh is needed.
        delegate.download(url, callback);
    }

    @Override
    public void setHostCache(HostCache hostCache) {
        // Forwarded because the delegate builds its request URLs from this cache, and the
        // constructor calls it so the delegate is given one before any fetch.
        delegate.setHostCache(hostCache);
    }
}
