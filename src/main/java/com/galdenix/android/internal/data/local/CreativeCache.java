/*
 * Stores placement responses per placement id in a preferences store, under keys built from the
 * pid. Removal and the hasCache check go to CreativeService, not to that store.
 */
package com.galdenix.android.internal.data.local;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welnetra.base.data.PrefsStore;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.service.CreativeService;
import com.galdenix.android.service.impl.CreativeServiceImpl;
import com.galdenix.android.utils.DataCache;

public class CreativeCache {
    private DataCache store;
    private CreativeService service;

    public CreativeCache(Context context) {
        service = CreativeServiceImpl.getInstance(context);
        store = new DataCache(new PrefsStore(context, "GALDENIX%PREF_CREATIVE"));
    }

    /**
     * A pid "p1" maps to the key "creative_p1", which saveCreative, getCreative and
     * getCachedCreative all use.
     */
    private String creativeKey(@NonNull String pid) {
        return "creative_" + pid;
    }

    public void removeCreative(@NonNull String pid) {
        service.removeCreative(pid);
    }

    public void saveCreative(PlacementResponse creatives) {
        // A null response writes nothing, so any earlier entry stays as it was.
        if (creatives == null) {
            return;
        }

        store.put(creativeKey(creatives.getPid()), creatives);
    }

    @Nullable
    public PlacementResponse getCreative(@NonNull String pid) {
        // Reads with an explicit class and null as the default, so a missing key returns null.
        return store.getOrDefaultByClass(creativeKey(pid), null, PlacementResponse.class);
    }

    @Nullable
    public PlacementResponse getCachedCreative(@NonNull String pid) {
        return (PlacementResponse) store.get(creativeKey(pid));
    }

    public boolean hasCache() {
        return service.hasCache();
    }
}
