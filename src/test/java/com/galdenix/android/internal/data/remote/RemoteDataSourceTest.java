/*
 * Tests CachedRemoteDataSource over an in-memory delegate and NetRemoteDataSource against
 * SdkTestSupport's mock server. The delegate only records which calls it gets and answers
 * fetchHosts from the hosts and hostError fields. setUp initialises DataManager and ConfigManager
 * with the test context before any source is built. The host cache's state lives in the host_pref
 * preferences, which tests edit directly to make the host list empty, stale or fresh. Host
 * failures are checked through the analytics stash directory the SDK writes under the app's files
 * dir.
 */
package com.galdenix.android.internal.data.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.SdkTestSupport;
import com.galdenix.android.internal.data.ConfigManager;
import com.galdenix.android.internal.data.DataManager;
import com.galdenix.android.internal.data.local.HostCache;
import com.galdenix.android.internal.data.model.ConfigResponse;
import com.galdenix.android.internal.data.model.HostResponse;
import com.galdenix.android.internal.data.model.OfferRequest;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.welnetra.base.data.DeviceInfoStore;
import com.welnetra.base.net.NetConfig;
import com.welnetra.base.util.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * CachedRemoteDataSource over a recording delegate, and NetRemoteDataSource over MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDataSourceTest {
    private SdkTestSupport sdk;
    private Context context;
    /**
     * The recorded order shows whether hosts were fetched before config.
     */
    private final List<String> calls = new ArrayList<>();
    private HostResponse hosts;
    private Exception hostError;

    /**
     * fetchConfig never calls back, so only fetchHosts produces a result; the other methods do
     * nothing.
     */
    private final RemoteDataSource delegate = new RemoteDataSource() {
        public void fetchConfig(DataActionCallback<ConfigResponse> callback) {
            calls.add("config");
        }

        public void fetchHosts(DataActionCallback<HostResponse> callback) {
            calls.add("hosts");
            if (hostError != null) {
                callback.onFailed(hostError);
            } else {
                callback.onSucceed(hosts);
            }
        }

        public void fetchOffers(OfferRequest request, DataActionCallback<PlacementResponse> callback) {
        }

        public void fetchOffersAsync(OfferRequest request, DataActionCallback<PlacementResponse> callback) {
        }

        public void download(String url, DataActionCallback<InputStream> callback) {
        }

        public void setHostCache(HostCache hostCache) {
        }
    };

    /**
     * Discards results, because these tests look at the recorded calls and not at the config
     * returned.
     */
    private final DataActionCallback<ConfigResponse> ignored = new DataActionCallback<ConfigResponse>() {
        public void onSucceed(ConfigResponse data) {
        }

        public void onFailed(Exception error) {
        }
    };

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        context = sdk.context;
        DataManager.init(context, "app");
        ConfigManager.init(context);
        hosts = JsonUtils.fromJson("{\"hosts\":[{\"name\":\"config\",\"url\":\"http://c\"}]}", HostResponse.class);
    }

    @After
    public void tearDown() {
        sdk.shutdown();
    }

    private CachedRemoteDataSource source() {
        return new CachedRemoteDataSource(context, delegate, "app", new HostCache(context));
    }

    private void setHostUpdateTime(long time) {
        // Writes the timestamp the cache compares to decide staleness; commit makes it stored
        // before the next source reads it.
        context.getSharedPreferences("host_pref", Context.MODE_PRIVATE).edit().putLong("host_update_time_key", time).commit();
    }

    @Test
    public void hostsAreFetchedFirstOnlyWhenTheCacheIsEmptyOrStale() {
        // With no host data at all, config fetching first loads hosts.
        context.getSharedPreferences("host_pref", Context.MODE_PRIVATE).edit().clear().commit();
        source().fetchConfig(ignored);
        assertEquals("[hosts, config]", calls.toString());

        calls.clear();
        // A host list written 3,700,000 ms ago, just over an hour, counts as stale, so hosts are
        // fetched again.
        setHostUpdateTime(System.currentTimeMillis() - 3700000);
        source().fetchConfig(ignored);
        assertEquals("[hosts, config]", calls.toString());

        calls.clear();
        // A host list written just now is fresh, so only config is fetched.
        setHostUpdateTime(System.currentTimeMillis());
        source().fetchConfig(ignored);
        assertEquals("[config]", calls.toString());
    }

    @Test
    public void emptyHostListFailsAndDropsTheHost() {
        // An empty host list is reported as a failure with the message "hosts is empty".
        hosts = JsonUtils.fromJson("{\"hosts\":[]}", HostResponse.class);
        final Exception[] failure = new Exception[1];
        source().fetchHosts(new DataActionCallback<HostResponse>() {
            public void onSucceed(HostResponse data) {
            }

            public void onFailed(Exception error) {
                failure[0] = error;
            }
        });
        assertEquals("hosts is empty", failure[0].getMessage());
        // After that failure the "host" entry falls back to its default url.
        assertEquals(HostCache.getDefaultUrl("host"), new HostCache(context).getHost("host").getUrl());
    }

    @Test
    public void hostFailureIsReportedWithTheExceptionsCode() throws Exception {
        // Makes the host fetch inside fetchConfig fail with code 42 and message "down".
        hostError = new GaldeNixException(42, "down");
        source().fetchConfig(ignored);
        final File stash = new File(context.getFilesDir(), "analytics/stash");
        // list returns null until the stash directory exists, hence the null check before counting
        // files.
        SdkTestSupport.await(() -> stash.list() != null && stash.list().length == 1);
        String line = new String(Files.readAllBytes(stash.listFiles()[0].toPath()));
        // The stashed event carries the exception's code as the string "42" next to its message.
        assertTrue(line, line.contains("\"code\":\"42\",\"msg\":\"down\""));
    }

    @Test
    public void netSourceStoresTheDeviceNumberAndSerial() throws Exception {
        // Points both the host and config entries at the mock server, so the net source sends both
        // requests there.
        context.getSharedPreferences("host_pref", Context.MODE_PRIVATE).edit().putString("host_cache_key",
                "{\"host\":{\"name\":\"host\",\"url\":\"" + sdk.url() + "\"},\"config\":{\"name\":\"config\",\"url\":\""
                        + sdk.url() + "\"}}").commit();
        NetRemoteDataSource source = new NetRemoteDataSource(context, "app");
        source.setHostCache(new HostCache(context));
        // The flags are set from callbacks on other threads; hosts are awaited before config is
        // requested.
        final boolean[] done = new boolean[2];
        source.fetchHosts(new DataActionCallback<HostResponse>() {
            public void onSucceed(HostResponse data) {
                done[0] = true;
            }

            public void onFailed(Exception error) {
            }
        });
        SdkTestSupport.await(() -> done[0]);
        source.fetchConfig(new DataActionCallback<ConfigResponse>() {
            public void onSucceed(ConfigResponse data) {
                done[1] = true;
            }

            public void onFailed(Exception error) {
            }
        });
        SdkTestSupport.await(() -> done[1]);

        // After both responses, the device number d-1 and serial s-1 are stored in DeviceInfoStore
        // and in NetConfig's request params alike.
        assertEquals("d-1", DeviceInfoStore.getInstance().getDeviceName());
        assertEquals("d-1", NetConfig.getRequestParams().getDeviceNum());
        assertEquals("s-1", DeviceInfoStore.getInstance().getSerialNumber());
        assertEquals("s-1", NetConfig.getRequestParams().getSn());
    }
}
