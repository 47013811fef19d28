/*
 * Tests the SDK's web side on Robolectric against the same mock back end: opening the web activity
 * or the browser, a config update through the content provider, resource preloading and
 * interception, the error view, deep links, and saved state. Helpers fetch the next started
 * intent, fake a WebResourceRequest, and dig the WebView and its client out of a built
 * TDWebActivity.
 */
package com.galdenix.android.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.GaldeNix;
import com.galdenix.android.R;
import com.galdenix.android.SdkTestSupport;
import com.galdenix.android.activity.TDDeepLinkActivity;
import com.galdenix.android.activity.TDWebActivity;
import com.galdenix.android.creative.CreativeRequest;
import com.galdenix.android.data.LocalDataStore;
import com.galdenix.android.internal.GaldeNixController;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.internal.data.model.StaticResourceResponse;
import com.galdenix.android.service.ProviderUris;
import com.galdenix.android.utils.SdkInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class WebProcessTest {
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
    }

    @After
    public void tearDown() {
        sdk.shutdown();
    }

    private Intent nextStarted() {
        // Pops the next intent the application started; returns null when none is queued.
        return shadowOf((Application) sdk.context).getNextStartedActivity();
    }

    private static WebResourceRequest request(final String url) {
        // A main-frame GET with a gesture and no headers, where only the URL varies.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static WebViewClient client(TDWebActivity activity) {
        // The shadow exposes the WebViewClient that the activity installed on its WebView.
        return shadowOf(webView(activity)).getWebViewClient();
    }

    private static WebView webView(TDWebActivity activity) {
        // Assumes the WebView is the first child of the first child of the content root; a
        // different layout makes these casts or lookups fail in every test that uses the helpers.
        ViewGroup root = activity.findViewById(android.R.id.content);
        return (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void showWebOpensTheWebActivityOnTheUrl() throws Exception {
        SdkTestSupport.init(sdk.context, "app-key");
        // Expects TDWebActivity to be started with the URL in EXTRA_URL rather than a browser.
        GaldeNixController.instance().showWeb(sdk.context, "https://page.test/a");
        Intent intent = nextStarted();
        assertEquals(TDWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://page.test/a", intent.getStringExtra(TDWebActivity.EXTRA_URL));
    }

    @Test
    public void showDefaultWebOpensTheWebHostInTheBrowserWhenConfigured() throws Exception {
        // Replaces the default config before init, so open_with_browser is the only key served.
        sdk.config = "{\"key\":\"open_with_browser\",\"value\":\"true\"}";
        SdkTestSupport.init(sdk.context, "app-key");
        GaldeNixController.instance().showDefaultWeb(sdk.context);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // This is the web host from the mock host list: the server URL plus /web.
        assertEquals(sdk.url() + "/web", intent.getDataString());
    }

    @Test
    public void configUpdateSetsTheWebProcessDebugFlag() {
        // Starts from false, so the assertion shows that the provider update switched the flag on.
        GaldeNix.setDebugEnabled(false);
        ContentValues values = new ContentValues();
        values.put("key_is_debug_enabled", true);
        // The update goes through the content resolver to the SDK's config provider, with the
        // where clause and its arguments left empty.
        sdk.context.getContentResolver().update(ProviderUris.getConfigUri(sdk.context), values, "", new String[0]);
        assertTrue(GaldeNix.isDebugEnabled());
    }

    @Test
    public void preloadedResourceIsAnsweredAndPagePreloadedOnce() throws Exception {
        SdkTestSupport.init(sdk.context, "app-key");
        final PlacementResponse[] placement = new PlacementResponse[1];
        GaldeNixController.instance().loadCreative(new CreativeRequest("p-1"), new DataActionCallback<PlacementResponse>() {
            @Override
            public void onSucceed(PlacementResponse data) {
                placement[0] = data;
            }

            @Override
            public void onFailed(Exception error) {
            }
        });
        SdkTestSupport.await(() -> placement[0] != null);
        final String resource = sdk.url() + "/a.js";
        // One page that lists one script hosted on the mock server.
        List<StaticResourceResponse> pages = Collections.singletonList(
                new StaticResourceResponse(sdk.url() + "/page", Collections.singletonList(resource)));
        GaldeNixController.instance().preLoadCreativeRes(pages);
        // Waits until the download has landed in the hybrid manager's resource cache.
        SdkTestSupport.await(() -> HybridManager.getInstance().getResource(resource) != null);

        TDWebActivity activity = Robolectric.buildActivity(TDWebActivity.class).setup().get();
        // The activity's client answers the script request from that cache; the body is /a.js
        // because the mock echoes paths.
        WebResourceResponse response = client(activity).shouldInterceptRequest(webView(activity), request(resource));
        assertEquals("/a.js", Okio.buffer(Okio.source(response.getData())).readUtf8());

        // Waits until local storage records the page URL, then preloads the same list a second
        // time.
        SdkTestSupport.await(() -> String.valueOf(LocalDataStore.getInstance(sdk.context).getUrls()).contains("/page"));
        GaldeNixController.instance().preLoadCreativeRes(pages);
        // A fixed pause gives any repeated download time to reach the server. A single recorded
        // /a.js request means the script was fetched only once and the intercept above never went
        // to the network.
        Thread.sleep(300);
        assertEquals(1, sdk.count("/a.js"));
    }

    @Test
    public void errorViewRetryReloadsAndCloseFinishes() {
        TDWebActivity activity = Robolectric.buildActivity(TDWebActivity.class).setup().get();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                // The error view is expected to show this description verbatim.
                return -2;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        client(activity).onReceivedError(webView(activity), request("https://page.test"), error);
        TextView text = activity.findViewById(R.id.td_tv_error);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", text.getText().toString());

        // Retry reloads and removes the error view, so the retry button is gone afterwards.
        activity.findViewById(R.id.bt_retry).performClick();
        assertNull(activity.findViewById(R.id.bt_retry));

        // A second error brings the view back so its close button can be clicked.
        client(activity).onReceivedError(webView(activity), request("https://page.test"), error);
        activity.findViewById(R.id.td_iv_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinkOpensThroughTheDeepLinkActivity() {
        TDWebActivity activity = Robolectric.buildActivity(TDWebActivity.class).setup().get();
        // The client takes over a market: URL, returning true and starting TDDeepLinkActivity
        // instead of loading the URL.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), request("market://details?id=x")));
        Intent deepLink = shadowOf(activity).getNextStartedActivity();
        assertEquals(TDDeepLinkActivity.class.getName(), deepLink.getComponent().getClassName());

        // Launching that activity with the same intent must make it start an ACTION_VIEW for the
        // URL and then finish itself.
        TDDeepLinkActivity launcher = Robolectric.buildActivity(TDDeepLinkActivity.class, deepLink).setup().get();
        Intent view = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=x", view.getDataString());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void webActivityRestoresAndSavesSdkState() throws Exception {
        SdkTestSupport.init(sdk.context, "app-key");
        // init sets the SdkInitializer flag, which the reset cleared during setup.
        assertTrue(SdkInitializer.isInitialized());

        ActivityController<TDWebActivity> controller = Robolectric.buildActivity(TDWebActivity.class).setup();
        Bundle out = new Bundle();
        // Saving state must write the app key under key_app_id so that a recreated activity can
        // read it back.
        controller.saveInstanceState(out);
        assertEquals("app-key", out.getString("key_app_id"));
    }
}
