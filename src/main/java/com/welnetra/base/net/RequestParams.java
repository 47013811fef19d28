/*
 * Mutable holder for the appId, sn and deviceNum values that HttpRequester sends as headers.
 * Volatile fields make a setter's value visible to requests on other threads.
 */
package com.welnetra.base.net;

/**
 * The identifiers sent with every request.
 */
public class RequestParams {
    private volatile String appId;
    private volatile String sn;
    private volatile String deviceNum;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }
}
