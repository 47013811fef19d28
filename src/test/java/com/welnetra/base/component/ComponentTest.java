/*
 * Checks that MainThreadDispatcher refuses work before it is initialised, and that
 * AlarmScheduler's scheduled receiver handles its action only once.
 */
package com.welnetra.base.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MainThreadDispatcher and AlarmScheduler.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentTest {

    @Test(expected = IllegalStateException.class)
    public void postBeforeInitFails() {
        // Forces the state back to uninitialized, so post has to throw IllegalStateException.
        MainThreadDispatcher.state = MainThreadDispatcher.STATE_UNINITIALIZED;
        MainThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Test
    public void scheduledReceiverRunsOnce() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        final int[] runs = new int[1];
        // The receiver listens for the same action as the scheduled intent.
        AlarmScheduler.schedule(1000, new Intent("test.ALARM"), new AlarmScheduler.ScheduledReceiver("test.ALARM") {
            @Override
            protected void handleIntent(Context context, Intent intent) {
                runs[0]++;
            }
        });
        // The action is broadcast twice, with the main looper idled after each so delivery runs,
        // yet the count must stay at one.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent("test.ALARM"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, runs[0]);
    }
}
