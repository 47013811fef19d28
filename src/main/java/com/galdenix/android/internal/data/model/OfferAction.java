/*
 * Gson model of an offer's click action (description, icon image, target url and url type), whose
 * doAfterDeserialize hook rewrites the url to carry a gaid query parameter.
 */
package com.galdenix.android.internal.data.model;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.welnetra.base.util.BaseUtils;
import com.welnetra.base.util.DeserializeHook;

public class OfferAction implements DeserializeHook {
    public static final String URL_TYPE_OUTER = "outer";
    public static final String URL_TYPE_INNER = "inner";

    @SerializedName("desc")
    private String desc;

    @SerializedName("icon")
    private OfferImage image;

    @SerializedName("url")
    private String intentUrl;

    @SerializedName("urlType")
    private String urlType;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public OfferImage getImage() {
        return image;
    }

    public void setImage(OfferImage image) {
        this.image = image;
    }

    public String getIntentUrl() {
        return intentUrl;
    }

    public void setIntentUrl(String intentUrl) {
        this.intentUrl = intentUrl;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    @Override
    public void doAfterDeserialize() {
        try {
            // If any step throws, for example Uri.parse on a null url, the empty catch leaves
            // intentUrl unchanged.
            Uri.Builder uriBuilder = Uri.parse(intentUrl).buildUpon();
            // appendQueryParameter adds a pair instead of replacing one, so a url whose query is
            // b=1 ends in b=1&gaid=<value>, and a second run would add another gaid pair.
            uriBuilder.appendQueryParameter("gaid", BaseUtils.getGaid());
            intentUrl = uriBuilder.toString();
        } catch (Exception e) {
        }
    }
}
