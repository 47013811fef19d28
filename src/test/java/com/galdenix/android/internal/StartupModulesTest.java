/*
 * Starts the SDK against SdkTestSupport's mock server and checks what init switches on: statistic
 * uploads, the uncaught exception handler it installs, and push startup driven by the served
 * config. Each test gets a fresh SdkTestSupport and shuts it down afterwards, so recorded requests
 * and server state do not carry over between tests. Uploads are checked by counting recorded
 * requests to the log upload path whose body contains a given text.
 */
package com.galdenix.android.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdenix.android.SdkTestSupport;
import com.galdenix.android.statistic.model.StatisticEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The modules that init starts: statistics, crash reporting and push.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupModulesTest {
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
    }

    @After
    public void tearDown() {
        sdk.shutdown();
    }

    private long uploadsWith(String text) {
        // The body is cloned before reading because readUtf8 consumes the buffer; the original
        // stays readable for later checks in the same test.
        return sdk.requests.stream().filter(r -> r.getPath().equals("/log/upload/v1")
                && r.getBody().clone().readUtf8().contains(text)).count();
    }

    @Test
    public void coreEventIsUploadedToTheStatisticHost() throws Exception {
        SdkTestSupport.init(sdk.context, "app-key");
        StatisticEvent.create("EVENT_LEVEL_CORE", "offer", "click").setCode("7").report();
        // A core event is uploaded on its own, and exactly one upload with the click action is
        // expected.
        SdkTestSupport.await(() -> uploadsWith("\"action\":\"click\"") == 1);
        RecordedRequest upload = sdk.requests.stream().filter(r -> r.getPath().equals("/log/upload/v1")).findFirst().get();
        // The upload headers carry the key passed to init and the country US.
        assertEquals("app-key", upload.getHeader("appKey"));
        assertEquals("US", upload.getHeader("country"));
    }

    @Test
    public void businessEventsRollAt2048Bytes() throws Exception {
        SdkTestSupport.init(sdk.context, "app-key");
        StatisticEvent.create("EVENT_LEVEL_BUSINESS", "offer", "show").report();
        // A single small business event is held back, so after half a second no upload contains
        // it.
        Thread.sleep(500);
        SdkTestSupport.await(() -> true);
        assertEquals(0, uploadsWith("\"action\":\"show\""));

        // Two messages of 1024 characters each push the held business batch past the 2048-byte
        // roll size.
        char[] filler = new char[1024];
        java.util.Arrays.fill(filler, 'x');
        StatisticEvent.create("EVENT_LEVEL_BUSINESS", "offer", "show").setMsg(new String(filler)).report();
        StatisticEvent.create("EVENT_LEVEL_BUSINESS", "offer", "show").setMsg(new String(filler)).report();
        SdkTestSupport.await(() -> uploadsWith("\"action\":\"show\"") == 1);
        String body = sdk.requests.stream().filter(r -> r.getPath().equals("/log/upload/v1")
                && r.getBody().clone().readUtf8().contains("show")).findFirst().get().getBody().readUtf8();
        // Splitting on the action text gives one more piece than there are matches, so 3 means the
        // first small event went out together with the two large ones.
        assertEquals(3, body.split("\"action\":\"show\"").length - 1);
        assertTrue(body.contains("\"sent\":true"));
    }

    @Test
    public void crashFilterReportsOnlyCrashesThroughTheSdk() throws Exception {
        // A no-op default handler is in place before init, and the handler read back after init is
        // the one the tests call.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        SdkTestSupport.init(sdk.context, "app-key");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

        RuntimeException ours = new RuntimeException("ours");
        // This trace runs through the controller's init and should be reported; the trace below
        // only runs through an app class and should not be.
        ours.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("com.welnetra.base.TaskModule", "post", "TaskModule.java", 1),
                new StackTraceElement("com.galdenix.android.internal.GaldeNixController", "init", "GaldeNixController.java", 1)});
        RuntimeException theirs = new RuntimeException("theirs");
        theirs.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.example.App", "run", "App.java", 1)});
        handler.uncaughtException(Thread.currentThread(), ours);
        handler.uncaughtException(Thread.currentThread(), theirs);

        // The web process's init installs the reporter too, in this one Robolectric process: one report each.
        assertEquals(2, ShadowLog.getLogsForTag("CrashReport").size());
        // Every CrashReport log names "ours", so the exception thrown only from app code is not
        // reported.
        assertTrue(ShadowLog.getLogsForTag("CrashReport").stream().allMatch(log -> log.msg.contains("ours")));
    }

    @Test
    public void pushStartsWithTheConfigsAppIdAndHost() throws Exception {
        SdkTestSupport.init(sdk.context, "app-key");
        // The first log under this tag shows the app id from the served config, the init app key
        // as channel, and the push server host.
        assertEquals("push started: appId=p-1 channel=app-key server=http://push.test",
                ShadowLog.getLogsForTag("AlchemyApp").get(0).msg);
    }

    @Test
    public void pushDoesNotStartWhenOff() throws Exception {
        // Turning push_enabled off in the served config means no push start is logged at all.
        sdk.config = "{\"key\":\"push_enabled\",\"value\":\"false\"},{\"key\":\"push_app_id\",\"value\":\"p-1\"}";
        SdkTestSupport.init(sdk.context, "app-key");
        assertTrue(ShadowLog.getLogsForTag("AlchemyApp").isEmpty());
    }
}
