package com.welnetra.base.util;

import android.app.Application;
import android.os.Build;
import android.os.Looper;
import android.os.Process;

import java.io.FileInputStream;
import java.util.UUID;

public final class AppUtils {
    private static final String INSTANCE_TAG = Process.myPid() + UUID.randomUUID().toString().substring(0, 8);

    /**
     * The current process's name, such as "com.example" or "com.example:tdWeb".
     */
    public static String getProcessName() {
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        } else {
            FileInputStream in = null;
            try {
                in = new FileInputStream("/proc/self/cmdline");
                byte[] buffer = new byte[256];
                int length = Math.max(0, in.read(buffer));
                name = new String(buffer, 0, length, "UTF-8").trim().split("\\u0000")[0];
            } catch (Exception ignored) {
            } finally {
                IoUtils.closeQuietly(in);
            }
        }
        return name == null ? "" : name;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A short tag unique to this run of the process.
     */
    public static String instanceTag() {
        return INSTANCE_TAG;
    }
}
