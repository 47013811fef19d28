/*
 * Stores and reads the country code in its own prefs file. Reads return an empty string until a
 * non-empty code has been saved.
 */
package com.galdenix.android.utils.country;

import android.content.Context;
import android.text.TextUtils;

import com.welnetra.base.data.PrefsStore;

/**
 * The country code the back end gave with the host list.
 */
public final class CountryProvider {
    private static final String PREF_NAME = "GALDENIX%PREF_COUNTRY";
    private static final String KEY_COUNTRY = "country_code";

    public static void setCountryCode(Context context, String countryCode) {
        // Null or empty codes are ignored, so a reply without a country keeps the last stored
        // code.
        if (!TextUtils.isEmpty(countryCode)) {
            new PrefsStore(context, PREF_NAME).putString(KEY_COUNTRY, countryCode);
        }
    }

    public static String getCountryCode(Context context) {
        return new PrefsStore(context, PREF_NAME).getString(KEY_COUNTRY, "");
    }
}
