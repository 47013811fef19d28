/*
 * Preloads a page's sub-resources in parallel from AsyncTask's background thread. Subclasses
 * supply prepareUrl, called once with the page URL before any download, and loadResource, called
 * for each resource on DownloadExecutor threads; non-null responses collect in a shared map keyed
 * by URL. Each resource that finishes or is refused advances a counter that publishes percent
 * progress. The background thread waits until the counter reaches the total, then stops the pool
 * and returns the map, which onResourcesLoaded receives after completion or on cancel.
 */
package com.galdenix.android.hybrid.preload;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.welnetra.base.debug.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class PreLoadTask extends AsyncTask<PreLoadRequest, Integer, Map<String, WebResourceResponse>> {
    protected PreLoadTask() {
        responses = new ConcurrentHashMap<String, WebResourceResponse>(30);
        executor = new DownloadExecutor();
        finishedCount = new AtomicInteger(0);
    }

    private void updateProgress() {
        if (finished) {
            return;
        }

        // The counter is atomic because download threads call this at the same time; only the call
        // that reaches totalCount sets finished. Example: 3 resources publish 33, 66, then 100.
        if (totalCount == finishedCount.incrementAndGet()) {
            finished = true;
        }
        float progress = ((float) finishedCount.get() / totalCount) * 100;
        publishProgress((int) progress);
    }

    @Override
    protected Map<String, WebResourceResponse> doInBackground(PreLoadRequest... params) {
        PreLoadRequest request = params[0];

        // isEmpty covers null and the empty string; the trimmed-length check also rejects a URL
        // made only of whitespace.
        if (TextUtils.isEmpty(request.getUrl()) || TextUtils.getTrimmedLength(request.getUrl()) == 0) {
            return Collections.emptyMap();
        }

        if (request.getResourceUrls() == null || request.getResourceUrls().isEmpty()) {
            return Collections.emptyMap();
        }

        prepareUrl(request.getUrl());

        final List<String> resourceList = request.getResourceUrls();
        // Set before any task is submitted, so every updateProgress call compares against the full
        // total.
        totalCount = resourceList.size();
        for (int i = 0; i < totalCount; i++) {
            final String url = resourceList.get(i);
            // A resource that the pool refuses, or whose load throws, still counts as finished.
            boolean submitted = executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        WebResourceResponse webResourceResponse = loadResource(url);
                        if (webResourceResponse != null) {
                            // putIfAbsent keeps the first response when the list holds the same
                            // URL twice, though each copy still counts toward the total.
                            responses.putIfAbsent(url, webResourceResponse);
                        }
                    } finally {
                        updateProgress();
                    }
                }
            });
            if (!submitted) {
                updateProgress();
            }
        }

        while (!finished) {
            continue;
        }
        // Every task has ended, so the pool's threads are released.
        executor.cancelAll();
        return responses;
    }

    @Override
    protected void onPostExecute(@NonNull Map<String, WebResourceResponse> resourceMap) {
        super.onPostExecute(resourceMap);
        onResourcesLoaded(resourceMap);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Logger.logFormatted("PreLoadTask", "pre load onProgressUpdate[%d]", values[0]);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Stops the pool and sets finished so the wait in doInBackground ends, then hands over
        // whatever responses have arrived so far.
        executor.cancelAll();
        finished = true;
        onResourcesLoaded(responses);
    }

    @Nullable
    protected abstract WebResourceResponse loadResource(@NonNull String url);

    protected abstract void prepareUrl(@NonNull String url);

    protected abstract void onResourcesLoaded(@NonNull Map<String, WebResourceResponse> resourceMap);

    private int totalCount;

    private AtomicInteger finishedCount;

    private DownloadExecutor executor;

    private ConcurrentHashMap<String, WebResourceResponse> responses;

    private volatile boolean finished = false;
}
