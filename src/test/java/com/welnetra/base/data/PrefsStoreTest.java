/*
 * Checks how PrefsStore handles expiring values, by how long ago each value was stamped and how
 * long its span is. An expired value should read as the default and lose its stamp, while a fresh
 * value or one with no span should still read back.
 */
package com.welnetra.base.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    @Test
    public void keyIsDroppedOnceItsSpanHasPassed() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("p", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // "old" was stamped 10000 ms ago with a 5000 ms span, so it is past due. "new" is 1000 ms
        // into the same span. "forever" has a zero stamp and no span entry. commit() writes
        // synchronously, so all three entries exist before the store is built.
        prefs.edit().putString("old", "v").putLong("ptime_old", now - 10000).putLong("etime_old", 5000)
                .putString("new", "v").putLong("ptime_new", now - 1000).putLong("etime_new", 5000)
                .putString("forever", "v").putLong("ptime_forever", 0).commit();
        PrefsStore store = new PrefsStore(prefs);

        assertEquals("def", store.getString("old", "def"));
        // The stale entry's stamp key is expected to be removed as well, not only its value hidden
        // behind the default.
        assertFalse(prefs.contains("ptime_old"));
        assertEquals("v", store.getString("new", "def"));
        assertEquals("v", store.getString("forever", "def"));
    }
}
