/*
 * Links initialization to placement loading: when init succeeds it asks the controller's data
 * manager for offers matching the request's tags, or loads the plain placement when there are no
 * tags. An init failure goes straight to the caller's callback. Results reach the caller through
 * the two placement callbacks, which read its callback field.
 */
package com.galdenix.android.internal;

import com.welnetra.base.util.ArrayUtils;
import com.galdenix.android.ActionCallback;
import com.galdenix.android.DataActionCallback;
import com.galdenix.android.creative.CreativeRequest;

import java.util.Arrays;

class LoadCreativeCallback implements ActionCallback {

    LoadCreativeCallback(GaldeNixController controller, CreativeRequest request, DataActionCallback callback) {
        this.controller = controller;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onSucceed() {
        if (!ArrayUtils.isEmpty(request.tags())) {
            controller.mTDDataManager.fetchOffers(request.pid(),
                    Arrays.asList(request.tags()),
                    new TaggedPlacementCallback(this));
        } else {
            controller.mTDDataManager.loadPlacement(request.pid(), new PlacementCallback(this));
        }
    }

    @Override
    public void onFailed(Exception error) {
        callback.onFailed(error);
    }

    final CreativeRequest request;
    final DataActionCallback callback;
    final GaldeNixController controller;
}
