/*
 * Schedules a one-shot broadcast with AlarmManager and delivers it to a receiver registered at
 * runtime, which removes itself on first delivery. The receiver only gets the intent if the
 * intent's action is one of the actions given to its constructor. The context comes from
 * AppContextHolder, so that must be set up first.
 */
package com.welnetra.base.component;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

public final class AlarmScheduler {

    public static abstract class ScheduledReceiver extends BroadcastReceiver {

        private final IntentFilter filter = new IntentFilter();

        protected ScheduledReceiver(String... actions) {
            for (String action : actions) {
                filter.addAction(action);
            }
        }

        public void onReceive(Context context, Intent intent) {
            // Unregistering before the handler runs makes each registration fire once. To reuse
            // the receiver, register it again.
            unregister(context);
            handleIntent(context, intent);
        }

        public void register(Context context) {
            context.registerReceiver(this, filter);
        }

        public void unregister(Context context) {
            context.unregisterReceiver(this);
        }

        protected abstract void handleIntent(Context context, Intent intent);
    }

    public static void schedule(long delay, Intent intent, AlarmScheduler.ScheduledReceiver receiver) {
        Context context = AppContextHolder.getContext();
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for intents that match
        // by filterEquals and refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The receiver is registered before the alarm is set, so it is listening when the alarm
        // fires.
        receiver.register(context);
        setAlarm(delay, pendingIntent);
    }

    private static void setAlarm(long delay, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) AppContextHolder.getContext().getSystemService(Context.ALARM_SERVICE);
        // Cancelling first means that scheduling a matching intent again replaces the earlier
        // alarm instead of adding a second one.
        alarmManager.cancel(pendingIntent);
        // ELAPSED_REALTIME counts since boot, including deep sleep, and does not wake the device.
        // The delay is in milliseconds, e.g. 5000 fires about five seconds from now.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, pendingIntent);
    }

}
