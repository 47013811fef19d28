/*
 * Builds the harness shared by the SDK tests: a MockWebServer that records every request and
 * answers by path, a reflective reset of SDK state, and helpers to init and to wait. The
 * constructor resets singletons, sets the app context, installs the dispatcher, starts the server,
 * and seeds a cached host entry that points at the server. Tests inspect requests or count, and
 * must call shutdown when they finish.
 */
package com.galdenix.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galdenix.android.data.LocalDataStore;
import com.galdenix.android.hybrid.HybridManager;
import com.galdenix.android.internal.GaldeNixController;
import com.galdenix.android.internal.data.ConfigManager;
import com.galdenix.android.internal.data.DataManager;
import com.galdenix.android.service.impl.CreativeServiceImpl;
import com.galdenix.android.utils.SdkInitializer;
import com.welnetra.analytics.StatisticManager;
import com.welnetra.base.component.AppContextHolder;
import com.welnetra.base.data.DeviceInfoStore;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A back end on MockWebServer, the SDK pointed at it, and the SDK's singletons cleared between
 * tests (Robolectric gives each test a new application but keeps static state).
 */
public final class SdkTestSupport {
    public final MockWebServer server = new MockWebServer();
    public final Context context = RuntimeEnvironment.getApplication();
    /**
     * Appended to from the server's dispatch threads while tests read it, hence copy-on-write.
     */
    public final CopyOnWriteArrayList<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Config entries spliced into the configs array of /config/list/v1; volatile because tests
     * replace it before init and the server thread reads it.
     */
    public volatile String config = "{\"key\":\"push_enabled\",\"value\":\"true\"},"
            + "{\"key\":\"push_app_id\",\"value\":\"p-1\"},{\"key\":\"push_host\",\"value\":\"http://push.test\"}";

    public SdkTestSupport() throws Exception {
        // Reset comes first, so state left by an earlier test is gone before this test's context
        // is installed.
        reset();
        AppContextHolder.setContext(context);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                return answer(request);
            }
        });
        server.start();
        // commit writes synchronously, so the cached host entry exists before a test calls init.
        context.getSharedPreferences("host_pref", Context.MODE_PRIVATE).edit()
                .putString("host_cache_key", "{\"host\":{\"name\":\"host\",\"url\":\"" + url() + "\"}}").commit();
    }

    /**
     * Stops the server; a connection the SDK still holds may keep its threads past the wait.
     */
    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    private MockResponse answer(RecordedRequest request) {
        String path = request.getPath();
        // Reads a clone so the recorded request keeps its body for tests that read it later.
        String body = request.getBody().clone().readUtf8();
        // In the host list, config, offer and statistic point at the server root and web points at
        // /web, which the browser test expects.
        if (path.startsWith("/host/list/v1")) {
            String u = url();
            return data("{\"hosts\":[{\"name\":\"config\",\"url\":\"" + u + "\"},{\"name\":\"offer\",\"url\":\"" + u
                    + "\"},{\"name\":\"statistic\",\"url\":\"" + u + "\"},{\"name\":\"web\",\"url\":\"" + u
                    + "/web\"}],\"countryCode\":\"US\",\"deviceNum\":\"d-1\"}");
        }
        if (path.startsWith("/config/list/v1")) {
            return data("{\"configs\":[" + config + "],\"sn\":\"s-1\"}");
        }
        if (path.startsWith("/offer/list/v1")) {
            // Pulls the pid out of the request body: {"pid":"p-2","tags":[...]} gives p-2. When
            // there is no pid field the pattern does not match and the whole body is echoed.
            String pid = body.replaceAll(".*\"pid\":\"([^\"]*)\".*", "$1");
            return data("{\"pid\":\"" + pid + "\",\"offers\":[{\"offerId\":\"o-1\",\"tId\":\"t-1\",\"assetType\":\"BANNER\","
                    + "\"asset\":{\"title\":\"Title\",\"content\":\"Body\",\"images\":{\"main\":{\"url\":\"" + url()
                    + "/img.png\"}},\"action\":{\"url\":\"https://click.test/o-1\",\"urlType\":\"outer\"}}}]}");
        }
        if (path.startsWith("/log/upload/v1")) {
            return data("{}");
        }
        // Any other path, such as /img.png or /a.js, is answered with the path itself as the body.
        return new MockResponse().setBody(path);
    }

    private static MockResponse data(String data) {
        return new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}");
    }

    public long count(String path) {
        return requests.stream().filter(r -> r.getPath().startsWith(path)).count();
    }

    /**
     * Runs the main looper until the condition holds, or fails after ten seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop runs 1000 rounds with a 10 ms sleep each. The looper is idled before each
        // check, so even a condition that is already true flushes the main queue once.
        for (int i = 0; i < 1000; i++) {
            // Runs the tasks posted to the main looper on this thread, so main-thread callbacks
            // can fire.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    public static Exception[] init(Context context, String appKey) throws InterruptedException {
        // One-element arrays let the anonymous callback hand back its results; a null error with
        // done set means success.
        final Exception[] result = new Exception[1];
        final boolean[] done = new boolean[1];
        GaldeNixController.instance().init(context, appKey, new ActionCallback() {
            @Override
            public void onSucceed() {
                done[0] = true;
            }

            @Override
            public void onFailed(Exception error) {
                result[0] = error;
                done[0] = true;
            }
        });
        await(() -> done[0]);
        return result;
    }

    public static void reset() throws Exception {
        // Non-final static fields with mixed-case names are set to false, 0 or null by type; e.g.
        // sInstance becomes null while MAX_COUNT is kept.
        for (Class<?> type : new Class<?>[]{DataManager.class, ConfigManager.class, LocalDataStore.class,
                CreativeServiceImpl.class, DeviceInfoStore.class, SdkBootstrap.class, SdkInitializer.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Robolectric drops final from instrumented classes, so constants are told by name.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getName().equals(field.getName().toUpperCase())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? false
                            : field.getType() == int.class ? 0 : null);
                }
            }
        }
        // The controller instance itself is kept; its state field goes back to 0 and the listed
        // thread and handler fields to null.
        GaldeNixController controller = GaldeNixController.instance();
        set(controller, "mCurrentState", 0);
        for (String name : new String[]{"mInitThread", "mWorkHandler", "mMainHandler", "mTDDataManager"}) {
            set(controller, name, null);
        }
        for (String name : new String[]{"controller", "uploadUrl"}) {
            set(StatisticManager.getInstance(), name, null);
        }
        set(HybridManager.getInstance(), "recordStore", null);
        // Every instance collection or map on the three singletons is then emptied in place, which
        // works even for final fields; static fields read as null here and are skipped.
        for (Object owner : new Object[]{controller, StatisticManager.getInstance(), HybridManager.getInstance()}) {
            for (Field field : owner.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object value = Modifier.isStatic(field.getModifiers()) ? null : field.get(owner);
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                }
            }
        }
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field inherited from a
        // superclass raises NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
