/*
 * Writes values through one DataCache over a PrefsStore named "cache" and reads them back through
 * a new DataCache on the same store, so every read has to come from storage. A generic map is read
 * back through a full Type. An empty or missing value gives the caller's default.
 */
package com.galdenix.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.reflect.TypeToken;
import com.welnetra.base.data.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataCacheTest {
    private final PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication(), "cache");

    @Test
    public void typedReadsComeBackFromStorage() {
        new DataCache(prefs).put("map", Collections.singletonMap("a", "b"));
        new DataCache(prefs).putLong("long", 7L);
        DataCache fresh = new DataCache(prefs);
        // TypeToken keeps the Map<String, String> type arguments that a plain Class cannot carry.
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();

        assertEquals(Collections.singletonMap("a", "b"), fresh.getOrDefaultByType("map", null, type));
        assertEquals(7L, fresh.getLong("long", 0L));
    }

    @Test
    public void missingOrEmptyValuesGiveTheDefault() {
        new DataCache(prefs).put("empty", Collections.emptyList());
        DataCache fresh = new DataCache(prefs);
        List<String> def = Collections.singletonList("def");

        // A stored empty list counts as absent, and the very default object is returned.
        assertSame(def, fresh.getOrDefaultByType("empty", def, List.class));
        assertSame(def, fresh.getOrDefaultByClass("missing", def, List.class));
        // Missing long and string keys return the defaults given.
        assertEquals(3L, fresh.getLong("missing", 3L));
        assertEquals("def", fresh.getString("missing", "def"));
    }
}
