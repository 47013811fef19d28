/*
 * Defines a log event model that shares one upload delegate with the business event model. It
 * calls stash() after every work-file write and does nothing when the work file rolls.
 */
package com.galdenix.android.statistic.model;

import com.welnetra.analytics.impl.LogServiceUploadDelegate;
import com.welnetra.analytics.impl.UploadDelegate;
import com.welnetra.analytics.model.EventDataModel;

public class CommonEvent extends EventDataModel {
    private CommonEvent() {
        super("ECD", -1024, 0L);
    }

    @Override
    protected boolean onWorkFileWrote(long writtenSize) {
        // This runs after every write to the work file, whatever its size, and returning true
        // reports the write as handled.
        stash();
        return true;
    }

    @Override
    protected void onWorkFileRoll() {
    }

    @Override
    public Class<? extends UploadDelegate> getUploadDelegateClass() {
        return LogServiceUploadDelegate.class;
    }

}
