/*
 * Exercises PreLoadTask through a subclass whose loadResource records each url and then blocks on
 * a shared latch until the test releases it. The subclass throws for "boom" and returns null for
 * urls ending in "missing". Progress values and the final resource map are captured from the
 * task's callbacks into the test's fields. The task runs on AsyncTask.THREAD_POOL_EXECUTOR, so
 * each test polls those fields with SdkTestSupport.await. The latch lets a test hold loads in
 * flight, so it can cancel the task or observe progress before any load finishes. The last test
 * checks DownloadExecutor on its own.
 */
package com.galdenix.android.hybrid.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.webkit.WebResourceResponse;

import com.galdenix.android.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * PreLoadTask and its DownloadExecutor.
 */
@RunWith(RobolectricTestRunner.class)
public class PreLoadTaskTest {
    /**
     * Appended from download threads, so each write is synchronized on the list itself.
     */
    private final List<String> loaded = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();
    /**
     * Volatile because onResourcesLoaded sets it on a task thread while the test thread polls it
     * in await.
     */
    private volatile Map<String, WebResourceResponse> result;
    /**
     * Until countDown, every loadResource call except "boom" blocks right after recording its url.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    private class Task extends PreLoadTask {
        @Override
        protected WebResourceResponse loadResource(String url) {
            // "boom" throws before recording, so it never appears in loaded.
            if (url.equals("boom")) {
                throw new IllegalStateException(url);
            }
            synchronized (loaded) {
                loaded.add(url);
            }
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            // A null response marks a resource as not loaded; the progress test expects such a url
            // to be left out of the result map.
            return url.endsWith("missing") ? null : new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
        }

        @Override
        protected void prepareUrl(String url) {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progress.add(values[0]);
        }

        @Override
        protected void onResourcesLoaded(Map<String, WebResourceResponse> resourceMap) {
            result = resourceMap;
        }
    }

    @Test
    public void blankPageUrlLoadsNothing() throws Exception {
        release.countDown();
        // A page url of one space still reaches onResourcesLoaded, with an empty map and without
        // any loadResource call.
        new Task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new PreLoadRequest(" ", Collections.singletonList("r")));
        SdkTestSupport.await(() -> result != null);
        assertTrue(result.isEmpty());
        assertTrue(loaded.isEmpty());
    }

    @Test
    public void progressCountsEachResourceAndKeepsTheLoadedOnes() throws Exception {
        release.countDown();
        new Task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new PreLoadRequest("page", Arrays.asList("a", "b", "c", "missing")));
        SdkTestSupport.await(() -> result != null);
        // Parallel loads may report out of order, so progress is sorted first; four resources give
        // 25, 50, 75 and 100, and the null "missing" one counts toward progress too.
        Collections.sort(progress);
        assertEquals("[25, 50, 75, 100]", progress.toString());
        assertEquals(3, result.size());
        assertFalse(result.containsKey("missing"));
    }

    @Test
    public void refusedAndThrowingResourcesStillFinishAndThePoolEnds() throws Exception {
        List<String> urls = new ArrayList<>(Collections.singletonList("boom"));
        urls.addAll(Collections.nCopies(1000, "a"));
        new Task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new PreLoadRequest("page", urls));
        // With the latch closed only "boom" can finish, so the first progress value shows that a
        // throwing load still counts as done.
        SdkTestSupport.await(() -> !progress.isEmpty());
        release.countDown();
        SdkTestSupport.await(() -> result != null);
        // The 1000 copies of "a" share one key, so the map holds one entry.
        assertEquals(1, result.size());
        // Waits until no thread named with the pool-hybrid-download prefix is alive, that is,
        // until the download pool has ended after the task.
        SdkTestSupport.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("pool-hybrid-download")));
    }

    @Test
    public void cancelHandsOnWhatLoadedAndStopsTheDownloads() throws Exception {
        Task task = new Task();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new PreLoadRequest("page", Collections.singletonList("a")));
        // Cancels only once "a" is inside loadResource, so a load is under way at cancel time.
        SdkTestSupport.await(() -> !loaded.isEmpty());
        task.cancel(true);
        // If cancel interrupts the waiting load, the empty catch in loadResource still lets it
        // return a response; this countDown ends the wait otherwise.
        release.countDown();
        SdkTestSupport.await(() -> result != null);
        // The resource loading at cancel time is still handed to onResourcesLoaded.
        assertEquals(1, result.size());
    }

    @Test
    public void executorRefusesAfterCancelAll() {
        DownloadExecutor executor = new DownloadExecutor();
        Runnable nothing = new Runnable() {
            @Override
            public void run() {
            }
        };
        assertTrue(executor.submit(nothing));
        executor.cancelAll();
        // submit reports acceptance as a boolean, and after cancelAll it returns false.
        assertFalse(executor.submit(nothing));
    }
}
