/*
 * Keeps device-identity strings and an SDK version number in one private preferences file through
 * a PrefsStore, behind a lazily created shared instance. The string setters ignore null or empty
 * input, so this class can replace a stored value but never clear one.
 */
package com.welnetra.base.data;

import android.content.Context;
import android.text.TextUtils;

import com.welnetra.base.component.AppContextHolder;

public final class DeviceInfoStore {

    private PrefsStore store;

    private static DeviceInfoStore instance;

    /**
     * The instance is built on the first call with whatever context AppContextHolder holds at that
     * moment, and that context is kept for the life of the instance.
     */
    public static DeviceInfoStore getInstance() {
        if (instance == null) {
            instance = new DeviceInfoStore(AppContextHolder.getContext());
        }
        return instance;
    }

    private DeviceInfoStore(Context context) {
        this.store = new PrefsStore(context, "GALDENIX%PREF_FLAGS");
    }

    public String getDeviceName() {
        return store.getString("info_dn", null);
    }

    public void setDeviceName(String name) {
        if (TextUtils.isEmpty(name)) return;
        this.store.putString("info_dn", name);
    }

    public String getSerialNumber() {
        return store.getString("info_sn", null);
    }

    public void setSerialNumber(String value) {
        if (TextUtils.isEmpty(value)) return;
        this.store.putString("info_sn", value);
    }

    public String getDeviceId() {
        return store.getString("info_device_id", null);
    }

    public void setDeviceId(String id) {
        if (TextUtils.isEmpty(id)) return;
        this.store.putString("info_device_id", id);
    }

    /**
     * Unlike the string setters, this writes any value, including zero or negative ones.
     */
    public void setSdkVersion(int sdk) {
        this.store.putInt("sdk_ver", sdk);
    }

    /**
     * An unset value comes back as an empty string here, while the other getters return null.
     */
    public String getGadId() {
        return this.store.getString("info_gad_id", "");
    }

    public void setGadId(String gadId) {
        if (TextUtils.isEmpty(gadId)) return;
        store.putString("info_gad_id", gadId);
    }

}
