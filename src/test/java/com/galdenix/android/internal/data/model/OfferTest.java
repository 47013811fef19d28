/*
 * Parses Offer from JSON and checks how it picks its image, text and click url from the asset,
 * falling back to empty strings when the asset or its parts are absent.
 */
package com.galdenix.android.internal.data.model;

import static org.junit.Assert.assertEquals;

import com.welnetra.base.component.AppContextHolder;
import com.welnetra.base.data.DeviceInfoStore;
import com.welnetra.base.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfferTest {
    private static final String ASSET = "\"asset\":{\"title\":\"T\",\"content\":\"C\",\"icon\":{\"url\":\"icon\"},"
            + "\"images\":{\"main\":{\"url\":\"main\"}},\"action\":{\"url\":\"https://click.test/a?x=1\"}}";

    private static Offer offer(String json) {
        return JsonUtils.fromJson(json, Offer.class);
    }

    @Test
    public void imageUrlIsTheIconForABadgeAndTheFirstImageOtherwise() {
        // A BADGE offer uses the icon url, while NATIVE and an offer without asset type use the
        // main image.
        assertEquals("icon", offer("{\"assetType\":\"BADGE\"," + ASSET + "}").getCreativeImageUrl());
        assertEquals("main", offer("{\"assetType\":\"NATIVE\"," + ASSET + "}").getCreativeImageUrl());
        assertEquals("main", offer("{" + ASSET + "}").getCreativeImageUrl());
        // A banner whose asset has no main image, or has no asset at all, yields "" rather than
        // null.
        assertEquals("", offer("{\"assetType\":\"BANNER\",\"asset\":{\"images\":{}}}").getCreativeImageUrl());
        assertEquals("", offer("{\"assetType\":\"BANNER\"}").getCreativeImageUrl());
    }

    @Test
    public void textAndClickUrlComeFromTheAssetWithTheGaid() {
        // The click url needs the app context and the gaid held by DeviceInfoStore.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        DeviceInfoStore.getInstance().setGadId("g-1");
        Offer offer = offer("{\"assetType\":\"BANNER\"," + ASSET + "}");
        assertEquals("T", offer.getTitle());
        assertEquals("C", offer.getContent());
        // The gaid is appended with & because the action url already carries a query.
        assertEquals("https://click.test/a?x=1&gaid=g-1", offer.getCreativeClickUrl());

        // Without an asset, title, content and click url all come back as empty strings.
        Offer empty = offer("{\"assetType\":\"BANNER\"}");
        assertEquals("", empty.getTitle());
        assertEquals("", empty.getContent());
        assertEquals("", empty.getCreativeClickUrl());
    }
}
