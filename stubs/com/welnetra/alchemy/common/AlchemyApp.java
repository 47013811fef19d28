/*
 * Stand-in for the push client (outside code that can't be had here): it connects to nothing and
 * logs the app id, channel and server it was started with.
 */
package com.welnetra.alchemy.common;

import android.content.Context;
import android.util.Log;

public final class AlchemyApp {
    public static final String TAG = "AlchemyApp";

    public static void initializeApp(Context context, AlchemyOptions options) {
        Log.i(TAG, "push started: appId=" + options.appId + " channel=" + options.channel
                + " server=" + options.serverUrl);
    }
}
