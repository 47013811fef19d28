/*
 * Drives the SDK end to end under Robolectric against a StandInBackend: it seeds the host list,
 * initializes, loads creatives, downloads an image, opens a web page, preloads page resources and
 * reports an offer event. Each call gets a Printed callback that prints the answer. await then
 * pumps the main looper until that callback fires, so the steps run in order and later steps can
 * read earlier results, such as the home placement's first image URL.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galdenix.android.ActionCallback;
import com.galdenix.android.DataActionCallback;
import com.galdenix.android.creative.CreativeRequest;
import com.galdenix.android.hybrid.HybridManager;
import com.galdenix.android.internal.GaldeNixController;
import com.galdenix.android.internal.data.model.Offer;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.internal.data.model.StaticResourceResponse;
import com.galdenix.android.statistic.model.OfferEvent;
import com.welnetra.base.data.DeviceInfoStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;

import backend.StandInBackend;

/**
 * Plays the host app: starts the stand-in back end, points the SDK at it and prints what each call
 * hands back. Run with: mvn -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    /**
     * Prints the answer of one call and remembers that it came.
     */
    static class Printed<T> implements ActionCallback, DataActionCallback<T> {
        final String call;
        /**
         * Volatile because a callback may set it from another thread while await polls it on the
         * test thread.
         */
        volatile boolean done;
        /**
         * Stays null if the call failed or never answered.
         */
        T data;

        Printed(String call) {
            this.call = call;
        }

        public void onSucceed() {
            System.out.println(call + ": succeeded");
            done = true;
        }

        public void onSucceed(T data) {
            this.data = data;
            // Only placement answers are printed in detail; other data, such as the image stream,
            // is just stored.
            if (data instanceof PlacementResponse) {
                PlacementResponse placement = (PlacementResponse) data;
                System.out.println(call + ": pid " + placement.getPid() + ", " + placement.getOffers().size() + " offers");
                for (Offer offer : placement.getOffers()) {
                    System.out.println("  " + offer.getOfferId() + " \"" + offer.getTitle() + "\" image "
                            + offer.getCreativeImageUrl() + " click " + offer.getCreativeClickUrl());
                }
            }
            // Set after data is stored, so the volatile write makes data visible once await sees
            // done.
            done = true;
        }

        public void onFailed(Exception error) {
            System.out.println(call + ": failed: " + error.getMessage());
            done = true;
        }

        /**
         * Polls at most 1000 times, each idling the looper and sleeping 10 ms, so about 10 s; it
         * returns this even when no answer came.
         */
        Printed<T> await() throws InterruptedException {
            for (int i = 0; i < 1000 && !done; i++) {
                idle(10);
            }
            return this;
        }
    }

    /**
     * Runs tasks queued on the main looper, where SDK callbacks may be posted, then sleeps so
     * worker threads can progress.
     */
    static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
    }

    @Test
    public void run() throws Exception {
        StandInBackend backend = new StandInBackend(new File("stubs/backend"));
        Application app = RuntimeEnvironment.getApplication();
        // Seeds a host list whose "host" entry is the back end's URL before init; commit writes
        // synchronously, so the value is in place when the SDK starts.
        app.getSharedPreferences("host_pref", 0).edit().putString("host_cache_key",
                "{\"host\":{\"name\":\"host\",\"url\":\"" + backend.url() + "\"}}").commit();
        GaldeNixController sdk = GaldeNixController.instance();

        Printed<Void> init = new Printed<>("init");
        sdk.init(app, "example-app-key", init);
        init.await();
        // The ad ID is set only after init has answered.
        DeviceInfoStore.getInstance().setGadId("example-gaid");

        Printed<PlacementResponse> home = new Printed<>("loadCreative(home)");
        sdk.loadCreative(new CreativeRequest("home"), home);
        home.await();
        Printed<PlacementResponse> news = new Printed<>("loadCreative(home, news)");
        sdk.loadCreative(new CreativeRequest("home", "news"), news);
        news.await();
        // Not awaited: its answer prints during a later idle loop, if it comes.
        sdk.loadCreative(new CreativeRequest(""), new Printed<PlacementResponse>("loadCreative(\"\")"));

        // Needs the home call to have succeeded with at least one offer.
        String image = home.data.getOffers().get(0).getCreativeImageUrl();
        Printed<InputStream> stream = new Printed<>("requestImageStream");
        sdk.requestImageStream(image, stream);
        byte[] bytes = stream.await().data.readAllBytes();
        // Bytes 1 and 2 of a PNG file are 'P' and 'N', per the PNG signature.
        System.out.println("requestImageStream: " + bytes.length + " bytes, PNG " + (bytes[1] == 'P' && bytes[2] == 'N'));

        sdk.showWeb(app, backend.url() + "/web/offer");
        // Robolectric records started activities; the next one is the page showWeb opened, with
        // its URL under TDWebActivity's key_url extra.
        Intent page = shadowOf(app).getNextStartedActivity();
        System.out.println("showWeb: started " + page.getComponent().getShortClassName() + " on " + page.getStringExtra("key_url"));

        sdk.preLoadCreativeRes(Collections.singletonList(new StaticResourceResponse(backend.url() + "/web/offer",
                Arrays.asList(image, backend.url() + "/images/icon.png"))));
        // Preloading runs on a thread pool, so this waits up to 500 rounds, about 5 s, for the
        // image to appear.
        for (int i = 0; i < 500 && HybridManager.getInstance().getResource(image) == null; i++) {
            idle(10);
        }
        System.out.println("preLoadCreativeRes: " + image + " preloaded as "
                + HybridManager.getInstance().getResource(image).getMimeType());

        OfferEvent.create("EVENT_LEVEL_CORE", "offer", "click").setPid("home").setOfferId("o-1").report();
        System.out.println("report: offer click sent, the back end logs the upload");
        // About 1 s of idling so the reported event can upload before the back end stops.
        for (int i = 0; i < 100; i++) {
            idle(10);
        }
        backend.stop();
    }
}
