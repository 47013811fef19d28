/*
 * Passes tagged offer results and failures unchanged to the caller's callback held by the owner;
 * used on the fetchOffers path.
 */
package com.galdenix.android.internal;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.internal.data.model.PlacementResponse;

class TaggedPlacementCallback implements DataActionCallback<PlacementResponse> {

    TaggedPlacementCallback(LoadCreativeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSucceed(PlacementResponse response) {
        owner.callback.onSucceed(response);
    }

    @Override
    public void onFailed(Exception error) {
        owner.callback.onFailed(error);
    }

    private final LoadCreativeCallback owner;
}
