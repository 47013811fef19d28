/*
 * Checks that a write RollingFileCache gets while its work folder is missing is lost without harm,
 * and that the next write, after the folder is back, is stored on its own. The overridden hooks
 * stay inert: nothing is loaded, every write answers false and the roll hook does nothing.
 */
package com.welnetra.base.data;

import static org.junit.Assert.assertEquals;

import com.galdenix.android.SdkTestSupport;
import com.welnetra.base.ObserverModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RollingFileCacheTest {

    @Test
    public void writeIntoAMissingWorkFolderIsDroppedAndTheNextWriteLands() throws Exception {
        File work = new File(RuntimeEnvironment.getApplication().getFilesDir(), "work");
        final RollingFileCache cache = new RollingFileCache("t", work.getPath(), work.getPath() + "-stash") {
            @Override
            protected File onWorkFilesLoaded(File[] files) {
                return null;
            }

            @Override
            protected boolean onWorkFileWrote(long bytes) {
                return false;
            }

            @Override
            protected void onWorkFileRoll() {
            }
        };
        cache.bindServiceController(new ObserverModule());
        cache.load();
        // Both writes below must start only after loading has finished.
        SdkTestSupport.await(cache::loaded);
        work.delete();
        cache.write("a");
        // The test treats the cache leaving its service controller's registrations as the sign
        // that the pending write has been handled.
        SdkTestSupport.await(() -> !cache.serviceController().isRegistered(cache));

        work.mkdirs();
        cache.write("b");
        SdkTestSupport.await(() -> !cache.serviceController().isRegistered(cache));
        // The only file holds exactly "b", so the dropped "a" was neither kept for a retry nor
        // written ahead of "b".
        assertEquals("b", new String(Files.readAllBytes(work.listFiles()[0].toPath())));
    }
}
