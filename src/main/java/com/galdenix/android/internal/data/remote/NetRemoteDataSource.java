/*
 * Sends the HTTP requests for config, hosts and offers. Each URL is a HostCache entry plus a fixed
 * path, and each request body carries the app id. Config and host replies also update the shared
 * RequestParams and DeviceInfoStore before the caller is called back. setHostCache has to run
 * before any fetch, since getHostUrl reads the cache without a null check.
 */
package com.galdenix.android.internal.data.remote;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welnetra.base.data.DeviceInfoStore;
import com.welnetra.base.net.NetConfig;
import com.welnetra.base.net.RequestParams;
import com.welnetra.base.util.JsonUtils;
import com.galdenix.android.DataActionCallback;
import com.galdenix.android.internal.data.local.HostCache;
import com.galdenix.android.internal.data.model.ConfigRequest;
import com.galdenix.android.internal.data.model.ConfigResponse;
import com.galdenix.android.internal.data.model.HostInfoRequest;
import com.galdenix.android.internal.data.model.HostResponse;
import com.galdenix.android.internal.data.model.OfferRequest;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.net.okhttp.HttpRequester;

import java.io.InputStream;

public class NetRemoteDataSource implements RemoteDataSource {
    private HostCache hostCache;
    private HttpRequester httpClient;
    /**
     * Taken from NetConfig, given the app id and passed to HttpRequester. setSn and setDeviceNum
     * later modify this same object.
     */
    private final RequestParams requestParams;

    public NetRemoteDataSource(Context context, String appId) {
        requestParams = NetConfig.getRequestParams();
        requestParams.setAppId(appId);

        httpClient = new HttpRequester(context, requestParams, JsonUtils.getGson());
    }

    private String getHostUrl(String name) {
        // For a name with no stored entry, HostCache returns a default HostInfo, so this yields a
        // default URL rather than null; "config", for example, resolves to its default base, and
        // fetchConfig appends "/config/list/v1".
        return hostCache.getHost(name).getUrl();
    }

    @Override
    public void fetchConfig(@NonNull final DataActionCallback<ConfigResponse> callback) {
        httpClient.request(getHostUrl("config") + "/config/list/v1",
                new ConfigRequest(requestParams.getAppId()), new DataActionCallback<ConfigResponse>() {
                    @Override
                    public void onSucceed(ConfigResponse configResponse) {
                        // A null reply leaves the serial number untouched but still reaches the
                        // caller as null.
                        if (configResponse != null) {
                            requestParams.setSn(configResponse.getSn());
                            DeviceInfoStore.getInstance().setSerialNumber(configResponse.getSn());
                        }

                        callback.onSucceed(configResponse);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        callback.onFailed(e);
                    }
                });
    }

    @Override
    public void fetchHosts(@NonNull final DataActionCallback<HostResponse> callback) {
        httpClient.request(getHostUrl("host") + "/host/list/v1",
                new HostInfoRequest(requestParams.getAppId()), new DataActionCallback<HostResponse>() {
                    @Override
                    public void onSucceed(HostResponse hostResponse) {
                        if (hostResponse != null) {
                            // The device number from the host reply is kept in requestParams and
                            // also passed to DeviceInfoStore.setDeviceName.
                            requestParams.setDeviceNum(hostResponse.getDeviceNum());
                            DeviceInfoStore.getInstance().setDeviceName(hostResponse.getDeviceNum());
                        }

                        callback.onSucceed(hostResponse);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        callback.onFailed(e);
                    }
                });
    }

    @Override
    public void download(String url, DataActionCallback<InputStream> callback) {
        httpClient.download(url, callback);
    }

    @Override
    public void fetchOffers(OfferRequest offerRequest,
            DataActionCallback<PlacementResponse> callback) {
        // A null request returns at once without calling either callback method, so the caller
        // receives no result.
        if (offerRequest == null) {
            return;
        }

        // The app id is written onto the caller's request object and replaces any value it held.
        offerRequest.setAppId(requestParams.getAppId());
        String offerUrl = getHostUrl("offer") + "/offer/list/v1";
        httpClient.request(offerUrl, offerRequest, callback);
    }

    @Override
    public void fetchOffersAsync(OfferRequest offerRequest,
            DataActionCallback<PlacementResponse> callback) {
        if (offerRequest == null) {
            return;
        }

        // Uses the same URL, body and callback path as fetchOffers, so in this class the two
        // methods behave alike.
        offerRequest.setAppId(requestParams.getAppId());
        String offerUrl = getHostUrl("offer") + "/offer/list/v1";
        httpClient.request(offerUrl, offerRequest, callback);
    }

    @Override
    public void setHostCache(HostCache hostCache) {
        this.hostCache = hostCache;
    }
}
