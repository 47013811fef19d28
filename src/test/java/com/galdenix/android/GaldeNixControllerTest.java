/*
 * Drives GaldeNixController end to end on Robolectric against the mock back end from
 * SdkTestSupport. Each test gets a fresh harness, which clears singletons and starts a server, and
 * teardown stops that server. The tests cover init success, failure and retry, creative loading
 * with caching and tags, image streaming, and the foreground config refresh, polling async results
 * with await.
 */
package com.galdenix.android;

import static com.galdenix.android.SdkTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.galdenix.android.creative.CreativeRequest;
import com.galdenix.android.internal.GaldeNixController;
import com.galdenix.android.internal.data.model.Offer;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.welnetra.base.data.DeviceInfoStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GaldeNixControllerTest {
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
    }

    @After
    public void tearDown() {
        sdk.shutdown();
    }

    @Test
    public void initFetchesHostsThenConfig() throws Exception {
        // A null first slot means onSucceed fired rather than onFailed.
        assertNull(SdkTestSupport.init(sdk.context, "app-key")[0]);
        assertEquals("/host/list/v1", sdk.requests.get(0).getPath());
        assertEquals("/config/list/v1", sdk.requests.get(1).getPath());
        assertEquals("app-key", sdk.requests.get(1).getHeader("appId"));
        assertTrue(GaldeNixController.instance().isSdkInitialized());
    }

    @Test
    public void initWithoutAppKeyFails() throws Exception {
        // A null app key reaches onFailed as a NullPointerException instead of being thrown from
        // init.
        assertTrue(SdkTestSupport.init(sdk.context, null)[0] instanceof NullPointerException);
    }

    @Test
    public void initStepThatThrowsEndsInError() throws Exception {
        // A context whose application context is null makes an init step throw; the test expects
        // that NullPointerException to be delivered to onFailed.
        Context noApplication = new ContextWrapper(sdk.context) {
            @Override
            public Context getApplicationContext() {
                return null;
            }
        };
        assertTrue(SdkTestSupport.init(noApplication, "app-key")[0] instanceof NullPointerException);
    }

    @Test
    public void initRetriedFromTheFailureCallbackSucceeds() throws Exception {
        // The first init fails on the null key, and its onFailed starts a second init with the
        // same callback. Only that second call's onSucceed ends the wait, so init must accept a
        // new call made from inside its own failure callback.
        final boolean[] retried = new boolean[1];
        final ActionCallback retry = new ActionCallback() {
            @Override
            public void onSucceed() {
                retried[0] = true;
            }

            @Override
            public void onFailed(Exception error) {
                GaldeNixController.instance().init(sdk.context, "app-key", this);
            }
        };
        GaldeNixController.instance().init(sdk.context, null, retry);
        await(() -> retried[0]);
    }

    /**
     * Records what the callback delivered, so tests can poll data or error after await.
     */
    private static class Result<T> implements DataActionCallback<T> {
        T data;
        Exception error;

        @Override
        public void onSucceed(T data) {
            this.data = data;
        }

        @Override
        public void onFailed(Exception error) {
            this.error = error;
        }
    }

    @Test
    public void loadCreativeFetchesThenAnswersFromCache() throws Exception {
        SdkTestSupport.init(sdk.context, "app-key");
        // Stored before the load so the click URL checked below can carry it.
        DeviceInfoStore.getInstance().setGadId("g-1");
        final Result<PlacementResponse> first = new Result<>();
        GaldeNixController.instance().loadCreative(new CreativeRequest("p-1"), first);
        await(() -> first.data != null);
        Offer offer = first.data.getOffers().get(0);
        assertEquals("p-1", first.data.getPid());
        assertEquals("Title", offer.getTitle());
        assertEquals("https://click.test/o-1?gaid=g-1", offer.getCreativeClickUrl());

        Result<PlacementResponse> second = new Result<>();
        GaldeNixController.instance().loadCreative(new CreativeRequest("p-1"), second);
        // There is no await here: the second load for p-1 must call back from the cached placement
        // before returning. If it went to the network, data would still be null and this line
        // would throw.
        assertEquals("o-1", second.data.getOffers().get(0).getOfferId());
    }

    @Test
    public void loadCreativeWithTagsSendsThem() throws Exception {
        SdkTestSupport.init(sdk.context, "app-key");
        final Result<PlacementResponse> result = new Result<>();
        GaldeNixController.instance().loadCreative(new CreativeRequest("p-2", "sports", "news"), result);
        await(() -> result.data != null);
        assertEquals("p-2", result.data.getPid());
        String body = sdk.requests.stream().filter(r -> r.getPath().equals("/offer/list/v1")).findFirst()
                .get().getBody().readUtf8();
        // Passing the body as the failure message prints what was actually sent when the check
        // fails.
        assertTrue(body, body.contains("\"tags\":[\"sports\",\"news\"]"));
    }

    @Test
    public void loadCreativeWithEmptyPidFails() {
        Result<PlacementResponse> result = new Result<>();
        // No init and no await: an empty pid must fail synchronously.
        GaldeNixController.instance().loadCreative(new CreativeRequest(""), result);
        assertNotNull(result.error);
    }

    @Test
    public void requestImageStreamHandsBackTheBytes() throws Exception {
        SdkTestSupport.init(sdk.context, "app-key");
        final Result<InputStream> result = new Result<>();
        GaldeNixController.instance().requestImageStream(sdk.url() + "/img.png", result);
        await(() -> result.data != null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = result.data.read()) != -1; ) {
            bytes.write(b);
        }
        // The mock answers unknown paths with the path itself, so the image bytes are the text
        // /img.png.
        assertArrayEquals("/img.png".getBytes(), bytes.toByteArray());
    }

    /**
     * The data package is instrumented so that its clock is Robolectric's, which the test
     * sets to now and then moves.
     */
    @Test
    @Config(instrumentedPackages = "com.galdenix.android.internal.data")
    public void appForegroundRefreshesExpiredConfig() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
        SdkTestSupport.init(sdk.context, "app-key");
        // Waits for a second config request, which makes 2 the baseline count before the
        // foreground checks.
        await(() -> sdk.count("/config/list/v1") == 2);
        GaldeNixController.instance().handleAppForeground(sdk.context);
        // Idles the main looper once, so anything the foreground call posted there gets to run
        // before the count is read.
        SdkTestSupport.await(() -> true);
        assertEquals(2, sdk.count("/config/list/v1"));

        // Two hours later the stored config counts as expired, so the next foreground call must
        // fetch it a third time.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        GaldeNixController.instance().handleAppForeground(sdk.context);
        await(() -> sdk.count("/config/list/v1") == 3);
    }
}
