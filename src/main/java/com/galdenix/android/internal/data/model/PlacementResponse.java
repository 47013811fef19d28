/*
 * Gson-mapped reply for one placement: its id and its offer list, each null when the JSON lacks
 * it.
 */
package com.galdenix.android.internal.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlacementResponse {
    @SerializedName("pid")
    private String pid;

    @SerializedName("offers")
    private List<Offer> offers;

    public String getPid() {
        return pid;
    }

    public List<Offer> getOffers() {
        return offers;
    }
}
