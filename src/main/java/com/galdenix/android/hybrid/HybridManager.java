/*
 * Keeps preloaded web responses in memory for the web view. preload starts one background task per
 * page whose URL the record store lacks. Each task fetches resources with OkHttp, records URLs
 * through prepareUrl, and puts the fetched responses into the shared map that getResource reads.
 * init must run before preload, because the record store is created there.
 */
package com.galdenix.android.hybrid;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.webkit.WebResourceResponse;

import com.galdenix.android.hybrid.preload.PreLoadRecordStore;
import com.galdenix.android.hybrid.preload.PreLoadRequest;
import com.galdenix.android.hybrid.preload.PreLoadTask;
import com.galdenix.android.internal.data.model.StaticResourceResponse;
import com.welnetra.base.TDLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The web process's preloaded page resources: each page is preloaded once, and its responses are
 * kept for the web view.
 */
public class HybridManager {
    private static final HybridManager INSTANCE = new HybridManager();

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Concurrent because preload tasks write it from pool threads while the web view reads it.
     */
    private final Map<String, WebResourceResponse> resources = new ConcurrentHashMap<>();
    private PreLoadRecordStore recordStore;

    public static HybridManager getInstance() {
        return INSTANCE;
    }

    private HybridManager() {
    }

    /**
     * Only the first call builds the store; later calls with another context change nothing.
     */
    public synchronized void init(Context context) {
        if (recordStore == null) {
            recordStore = new PreLoadRecordStore(context);
        }
    }

    /**
     * Preloads the resources of each page not preloaded before.
     */
    public void preload(List<StaticResourceResponse> pages) {
        for (StaticResourceResponse page : pages) {
            // Null pages and pages already in the record store are skipped.
            if (page == null || recordStore.contains(page.getUrl())) {
                continue;
            }
            new ResourcePreLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new PreLoadRequest(page.getUrl(), page.getResourceUrls()));
        }
    }

    /**
     * The preloaded response for the URL, read from its start, or null.
     */
    public WebResourceResponse getResource(String url) {
        WebResourceResponse response = url == null ? null : resources.get(url);
        if (response != null) {
            try {
                // Rewinds the shared in-memory stream so a response served before starts again
                // from byte zero; if that fails, null is returned and the WebView fetches the URL
                // itself.
                response.getData().reset();
            } catch (Exception e) {
                return null;
            }
        }
        return response;
    }

    private class ResourcePreLoadTask extends PreLoadTask {

        @Override
        protected WebResourceResponse loadResource(@NonNull String url) {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                // Non-2xx answers and missing bodies yield null instead of a response.
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                MediaType type = response.body().contentType();
                // The body is read fully into memory so getResource can reset and replay it.
                InputStream data = new ByteArrayInputStream(response.body().bytes());
                // Parameters are dropped from the type: "text/html; charset=utf-8" becomes
                // text/html with encoding UTF-8; with no content type it is
                // application/octet-stream with no encoding.
                return new WebResourceResponse(type == null ? "application/octet-stream" : type.type() + "/" + type.subtype(),
                        type == null || type.charset() == null ? null : type.charset().name(), data);
            } catch (Exception e) {
                TDLog.w("preload failed: " + url);
                return null;
            }
        }

        @Override
        protected void prepareUrl(@NonNull String url) {
            recordStore.addUrl(url);
        }

        @Override
        protected void onResourcesLoaded(@NonNull Map<String, WebResourceResponse> resourceMap) {
            resources.putAll(resourceMap);
        }
    }
}
