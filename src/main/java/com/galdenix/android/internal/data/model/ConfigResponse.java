/*
 * Gson model of a config reply: the "configs" list and the "sn" string, which NetRemoteDataSource
 * copies into its request params and the device info store.
 */
package com.galdenix.android.internal.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigResponse {
    @SerializedName("configs")
    private List<Config> mConfigs;

    @SerializedName("sn")
    private String mSn;

    public List<Config> getConfigs() {
        return mConfigs;
    }

    public void setConfigs(List<Config> configs) {
        mConfigs = configs;
    }

    public void setSn(String sn) {
        mSn = sn;
    }

    public String getSn() {
        return mSn;
    }
}
