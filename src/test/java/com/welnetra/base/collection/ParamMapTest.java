/*
 * Runs the same checks on the base library's ParamMap and on the SDK's own. put chains, and later
 * puts and putAll overwrite earlier values. toString lists entries by key, 1 then 2 here despite
 * insertion order 2, 1. A map holding itself prints "(this Map)" instead of recursing.
 */
package com.welnetra.base.collection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Both ParamMaps: the base library's and the SDK's.
 */
@RunWith(RobolectricTestRunner.class)
public class ParamMapTest {

    @Test
    public void putAndPutAllOverwriteAndToStringSurvivesSelf() {
        ParamMap map = ParamMap.create().put(2, "a").put(1, "b").put(2, "c");
        // putAll overwrites key 1, which put already overwrote for key 2.
        map.putAll(ParamMap.createWith(1, "d"));
        assertEquals("c", map.get(2));
        assertEquals("d", map.get(1));
        // A missing key gives the default passed in.
        assertEquals("x", map.getOrDefault(3, "x"));
        // Storing the map inside itself checks that toString does not loop.
        map.put(3, map);
        assertEquals("{1=d, 2=c, 3=(this Map)}", map.toString());
    }

    @Test
    public void sdkParamMapBehavesTheSame() {
        com.galdenix.android.utils.ParamMap map = com.galdenix.android.utils.ParamMap.create().put(2, "a").put(1, "b").put(2, "c");
        map.putAll(com.galdenix.android.utils.ParamMap.create().put(1, "d"));
        assertEquals("c", map.get(2));
        assertEquals("d", map.get(1));
        map.put(3, map);
        assertEquals("{1=d, 2=c, 3=(this Map)}", map.toString());
    }
}
