/*
 * Gson-mapped reply holding a host list, a country code and a device number. Any field stays null
 * when the JSON lacks its key, and the getters return the fields as they are.
 */
package com.galdenix.android.internal.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HostResponse {
    @SerializedName("hosts")
    private List<HostInfo> hostInfoList;

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("deviceNum")
    private String deviceNum;

    public List<HostInfo> getHostInfoList() {
        return hostInfoList;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDeviceNum() {
        return deviceNum;
    }
}
