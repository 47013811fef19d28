/*
 * Keeps a persisted list of URLs already preloaded. The constructor loads the list through
 * TaskExecutor, off the calling thread, so contains answers false and addUrl does nothing until
 * that load has set urls. Each addition is written back through LocalDataStore on the executor,
 * under the lock.
 */
package com.galdenix.android.hybrid.preload;

import android.content.Context;

import com.welnetra.base.thread.TaskExecutor;
import com.galdenix.android.data.LocalDataStore;

import java.util.ArrayList;
import java.util.List;

public class PreLoadRecordStore {

    public PreLoadRecordStore(Context context) {
        this.context = context.getApplicationContext();

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadUrls();
            }
        });
    }

    private void loadUrls() {
        if (context == null) {
            return;
        }

        if (urls == null) {
            urls = LocalDataStore.getInstance(context).getUrls();
        }

        // A null result from the store becomes an empty list, so later additions have a list to go
        // into.
        if (urls == null) {
            urls = new ArrayList<String>();
        }
    }

    public boolean contains(String url) {
        synchronized (lock) {
            return urls != null && urls.contains(url);
        }
    }

    public void addUrl(final String url) {
        if (urls == null || contains(url)) {
            return;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Checked again inside the lock because the same URL can be queued twice
                    // before either task runs.
                    if (urls != null && context != null && !urls.contains(url)) {
                        urls.add(url);
                        LocalDataStore.getInstance(context).saveUrls(urls);
                    }
                }
            }
        });
    }

    private final Object lock = new Object();

    private Context context;

    private volatile List<String> urls;

}
