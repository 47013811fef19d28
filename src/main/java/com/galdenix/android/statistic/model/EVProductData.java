/*
 * Statistics model with the file prefix "EPD" and an upload delay of zero. It uploads through
 * LogServiceUploadDelegate.
 */
package com.galdenix.android.statistic.model;

import android.support.annotation.Keep;

import com.welnetra.analytics.impl.LogServiceUploadDelegate;
import com.welnetra.analytics.impl.UploadDelegate;
import com.welnetra.analytics.model.EventDataModel;

@Keep
public class EVProductData extends EventDataModel {
    /**
     * Private, but StatisticManager still creates it through reflection.
     */
    private EVProductData() {
        super("EPD", -1024, 0L);
    }

    @Override
    protected long getMaxPerFileSize() {
        // Work files roll once a write leaves them at 2048 bytes or more.
        return 2048;
    }

    @Override
    public Class<? extends UploadDelegate> getUploadDelegateClass() {
        return LogServiceUploadDelegate.class;
    }
}
