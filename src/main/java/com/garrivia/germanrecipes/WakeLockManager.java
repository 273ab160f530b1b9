/*
 * Keeps at most one process-wide wake lock in a static field. While held, it keeps the screen
 * fully on; acquiring it turns the screen on, and releasing it leaves the screen on briefly.
 */
package com.garrivia.germanrecipes;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockManager {
    private static PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public static void acquireWakeLock(Context context) {
        // Releases any previous lock first, so repeated calls never stack locks.
        if (wakeLock != null)
            wakeLock.release();

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);

        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WakeLock");
        wakeLock.acquire();
    }

    public static void releaseWakeLock() {
        if (wakeLock != null)
            wakeLock.release();
        // Cleared so that a second release call does nothing.
        wakeLock = null;
    }
}
