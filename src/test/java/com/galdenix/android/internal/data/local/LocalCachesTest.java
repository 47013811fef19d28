/*
 * Checks three persistent caches: HostCache's per-name defaults, merging and removal;
 * ConfigCache's update time; and CreativeCache keyed by placement id. SdkTestSupport.reset runs
 * before each test so that stored values do not leak from one test into the next. A second cache
 * instance built over the same context shows that a value reached storage and was not only held in
 * memory.
 */
package com.galdenix.android.internal.data.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galdenix.android.SdkTestSupport;
import com.galdenix.android.internal.data.model.HostInfo;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.welnetra.base.util.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The host, config and creative caches.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalCachesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
    }

    private static HostInfo host(String name, String url) {
        HostInfo host = new HostInfo();
        host.setName(name);
        host.setUrl(url);
        return host;
    }

    @Test
    public void hostCacheGivesOneDefaultPerName() {
        HostCache cache = new HostCache(context);
        // Names with nothing stored get a default url per name, and statistic and web have
        // different defaults.
        assertEquals("https://stats.service.example", cache.getHost("statistic").getUrl());
        assertEquals("https://main.service.example", cache.getHost("web").getUrl());
        // Repeated lookups of the same default return the same object.
        assertSame(cache.getHost("web"), cache.getHost("web"));
    }

    @Test
    public void hostCacheMergesSavesAndRemoves() {
        HostCache cache = new HostCache(context);
        cache.saveHosts(Collections.singletonList(host("config", "http://a")));
        // Saves merge rather than replace, so the config host from the first save survives the
        // second.
        cache.saveHosts(Collections.singletonList(host("offer", "http://b")));
        assertTrue(cache.getUpdateTime() > 0);
        assertEquals("http://a", new HostCache(context).getHost("config").getUrl());

        cache.removeHost("config");
        // Removing a saved host makes that name fall back to its default url.
        assertEquals("https://config-api.service.example/online", new HostCache(context).getHost("config").getUrl());

        // An empty save resets the update time to 0 but leaves the stored hosts in place, so the
        // offer host is still readable.
        cache.saveHosts(Collections.<HostInfo>emptyList());
        assertEquals(0, cache.getUpdateTime());
        assertEquals("http://b", cache.getHost("offer").getUrl());
    }

    @Test
    public void configCacheTimesEachSave() {
        ConfigCache cache = new ConfigCache(context);
        // A fresh config cache reports time 0 and an empty config.
        assertEquals(0, cache.getUpdateTime());
        assertTrue(cache.loadConfig().isEmpty());
        // Any save, even of an empty map, records a nonzero update time.
        cache.saveConfig(Collections.<String, Object>emptyMap());
        assertTrue(cache.getUpdateTime() > 0);
    }

    @Test
    public void creativeCacheSavesGetsAndRemoves() {
        CreativeCache cache = new CreativeCache(context);
        assertFalse(cache.hasCache());
        cache.saveCreative(JsonUtils.<PlacementResponse>fromJson("{\"pid\":\"p-1\",\"offers\":[]}", PlacementResponse.class));
        assertEquals("p-1", new CreativeCache(context).getCreative("p-1").getPid());
        // An unknown placement id gives null.
        assertNull(cache.getCreative("p-2"));
        assertTrue(cache.hasCache());

        cache.removeCreative("p-1");
        // Removing the only creative leaves hasCache false, both in this instance and in a fresh
        // one.
        assertFalse(cache.hasCache());
        assertNull(new CreativeCache(context).getCreative("p-1"));
    }
}
