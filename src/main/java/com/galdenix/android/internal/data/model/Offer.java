/*
 * Gson model of one offer with its id, tId, tags, asset type and nested asset. Helpers derive an
 * image URL, a click URL, a title and content from the asset, and toCreativeMaterial combines
 * them. The four asset-based getters return "" when the asset itself is missing.
 */
package com.galdenix.android.internal.data.model;

import com.google.gson.annotations.SerializedName;
import com.galdenix.android.creative.model.CreativeMaterial;

import java.util.Collection;
import java.util.List;

public class Offer {
    public static final String ASSET_TYPE_HTML_BANNER = "HTML_BANNER";
    public static final String ASSET_TYPE_HTML_LARGE_BANNER = "HTML_LARGE_BANNER";
    public static final String ASSET_TYPE_HTML_INTERSTITIAL = "HTML_INTERSTITIAL";

    public static final String ASSET_TYPE_BADGE = "BADGE";
    public static final String ASSET_TYPE_BANNER = "BANNER";
    public static final String ASSET_TYPE_LARGE_BANNER = "LARGE_BANNER";
    public static final String ASSET_TYPE_INTERSTITIAL = "INTERSTITIAL";

    public static final String ASSET_TYPE_NATIVE = "NATIVE";
    public static final String ASSET_TYPE_PUSHER = "PUSHER";

    public static final String ASSET_TYPE_E_INTERSTITIAL = "E_INTERSTITIAL";
    public static final String ASSET_TYPE_E_NATIVE = "E_NATIVE";

    @SerializedName("offerId")
    private String offerId;

    @SerializedName("tId")
    private String tId;

    @SerializedName("tags")
    private List<String> tags;

    @SerializedName("assetType")
    private String assetType;

    @SerializedName("asset")
    private OfferAsset asset;

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getTid() {
        return tId;
    }

    public void setTid(String tId) {
        this.tId = tId;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public OfferAsset getAsset() {
        return asset;
    }

    public void setAsset(OfferAsset asset) {
        this.asset = asset;
    }

    public String getCreativeImageUrl() {
        OfferAsset asset = getAsset();
        if (asset == null) {
            return "";
        }

        // every type except a badge, and a missing type, takes the first image
        switch (assetType == null ? "" : assetType) {
            case ASSET_TYPE_LARGE_BANNER:
            case ASSET_TYPE_BANNER:
            default:
                if (asset.getImages() == null || asset.getImages().isEmpty()) {
                    return "";
                }

                // The first value of the images map is used, so which image that is depends on the
                // iteration order of the map getImages returns.
                Collection<OfferImage> images = asset.getImages().values();
                OfferImage image = images.iterator().next();
                if (image == null) {
                    return "";
                }

                return image.getUrl();
            // A badge uses the asset icon instead of the images, so assetType "BADGE" with no icon
            // returns "".
            case ASSET_TYPE_BADGE:
                return asset.getIcon() != null ? asset.getIcon().getUrl() : "";
        }
    }

    public String getCreativeClickUrl() {
        OfferAsset asset = getAsset();
        if (asset == null) {
            return "";
        }

        OfferAction action = asset.getAction();
        if (action == null) {
            return "";
        }

        // Returns the url exactly as OfferAction holds it, so null passes through when the action
        // has none.
        return action.getIntentUrl();
    }

    public String getTitle() {
        OfferAsset asset = getAsset();
        if (asset == null) {
            return "";
        }

        // Unlike the missing-asset case, a null title on the asset comes back as null, not "".
        return asset.getTitle();
    }

    public String getContent() {
        OfferAsset asset = getAsset();
        if (asset == null) {
            return "";
        }

        return asset.getContent();
    }

    public CreativeMaterial toCreativeMaterial(String pid) {
        // The material's id is the offer id and its image comes from getCreativeImageUrl, so a
        // badge offer carries its icon URL.
        return new CreativeMaterial(getOfferId(), pid, getTitle(), getContent(), getCreativeImageUrl());
    }
}
