/*
 * Contract for fetching config, host lists and offers and for downloads, each reporting through a
 * DataActionCallback. NetRemoteDataSource does the HTTP work, and CachedRemoteDataSource wraps one
 * with a host refresh.
 */
package com.galdenix.android.internal.data.remote;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.internal.data.local.HostCache;
import com.galdenix.android.internal.data.model.ConfigResponse;
import com.galdenix.android.internal.data.model.HostResponse;
import com.galdenix.android.internal.data.model.OfferRequest;
import com.galdenix.android.internal.data.model.PlacementResponse;

import java.io.InputStream;

public interface RemoteDataSource {
    void fetchConfig(DataActionCallback<ConfigResponse> callback);

    void fetchHosts(DataActionCallback<HostResponse> callback);

    void fetchOffers(OfferRequest request, DataActionCallback<PlacementResponse> callback);

    void fetchOffersAsync(OfferRequest request, DataActionCallback<PlacementResponse> callback);

    void download(String url, DataActionCallback<InputStream> callback);

    /**
     * Supplies the HostCache that implementations use to resolve base URLs per service name.
     */
    void setHostCache(HostCache hostCache);
}
