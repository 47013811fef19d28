/*
 * Hosts a WebView that loads the URL from the key_url extra and serves requests from
 * HybridManager's preloaded responses when they exist. Links that are not http(s) go out through
 * DeepLinkLauncher. A main-frame load error covers the page with an ErrorView; its retry reloads
 * the page and its close finishes the activity.
 */
package com.galdenix.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.galdenix.android.hybrid.HybridManager;
import com.galdenix.android.utils.DeepLinkLauncher;
import com.galdenix.android.utils.ErrorView;
import com.galdenix.android.utils.LayoutParamsFactory;
import com.galdenix.android.utils.SdkInitializer;

/**
 * Shows a page in the web process, answering its requests from the preloaded resources.
 */
public class TDWebActivity extends Activity {
    public static final String EXTRA_URL = "key_url";

    private FrameLayout container;
    private WebView webView;
    private ErrorView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the SDK state saved in onSaveInstanceState; savedInstanceState is null on first
        // launch.
        SdkInitializer.restoreState(this, savedInstanceState);

        container = new FrameLayout(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageClient());
        container.addView(webView, LayoutParamsFactory.createFullScreenParams());
        setContentView(container);

        errorView = new ErrorView(this);
        errorView.setListener(new ErrorView.ErrorViewListener() {
            @Override
            public void onRetry(View view, String errMsg, int errCode) {
                // Hidden first so a successful reload is visible; a new main-frame error shows the
                // view again.
                errorView.hide(container);
                webView.reload();
            }

            @Override
            public void onClose(View view, String errMsg, int errCode) {
                finish();
            }
        });

        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkInitializer.saveState(outState);
    }

    private class PageClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Returning null lets the WebView fetch the URL itself, so only preloaded URLs are
            // answered locally.
            return HybridManager.getInstance().getResource(request.getUrl().toString());
        }

        /**
         * Links that are not http(s) go to the app that handles them.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String scheme = request.getUrl().getScheme();
            // Returning false lets the WebView load http and https itself; any other scheme, such
            // as tel:, is opened outside while the WebView stays put.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return false;
            }
            DeepLinkLauncher.openDeepLink(view.getContext(), request.getUrl().toString());
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors for images or scripts are ignored, so one missing resource does not hide a
            // page that loaded.
            if (request.isForMainFrame()) {
                errorView.show(container, String.valueOf(error.getDescription()), error.getErrorCode());
            }
        }
    }
}
