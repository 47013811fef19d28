package com.welnetra.analytics.model;

import com.welnetra.analytics.impl.UploadDelegate;
import com.welnetra.base.component.AppContextHolder;
import com.welnetra.base.data.RollingFileCache;

import java.io.File;

/**
 * A statistics model: events are written to work files named by the model's prefix and rolled into
 * the stash folder, from where StatisticManager uploads them.
 */
public abstract class EventDataModel extends RollingFileCache {
    private final int maxPerFileSize;
    private final long uploadDelay;

    /**
     * @param name           the file name prefix
     * @param maxPerFileSize work file size that rolls it; zero or less rolls at every write
     * @param uploadDelay    milliseconds between a roll and the upload of the stash
     */
    protected EventDataModel(String name, int maxPerFileSize, long uploadDelay) {
        super(name, folder("work"), folder("stash"));
        this.maxPerFileSize = maxPerFileSize;
        this.uploadDelay = uploadDelay;
    }

    private static String folder(String name) {
        return new File(AppContextHolder.getContext().getFilesDir(), "analytics/" + name).getAbsolutePath();
    }

    /**
     * Takes up the newest leftover work file; older ones are stashed.
     */
    @Override
    protected File onWorkFilesLoaded(File[] files) {
        File newest = null;
        for (File file : files == null ? new File[0] : files) {
            if (newest == null || file.lastModified() > newest.lastModified()) {
                if (newest != null) {
                    stash(newest);
                }
                newest = file;
            } else {
                stash(file);
            }
        }
        return newest;
    }

    @Override
    protected boolean onWorkFileWrote(long bytes) {
        if (bytes < getMaxPerFileSize()) {
            return false;
        }
        stash();
        return true;
    }

    @Override
    protected void onWorkFileRoll() {
    }

    protected long getMaxPerFileSize() {
        return maxPerFileSize;
    }

    public long getUploadDelay() {
        return uploadDelay;
    }

    public abstract Class<? extends UploadDelegate> getUploadDelegateClass();
}
