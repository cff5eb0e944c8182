/*
 * Holds at most one static wake lock, which wakes the device and keeps the screen on. acquire
 * releases any earlier lock first, so repeated calls never stack locks. release only releases a
 * lock that is still held, then forgets it.
 */
package com.dalvitia.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on and the device awake between acquire and release.
 */
public class WakeLocker {

    private static PowerManager.WakeLock wakeLock = null;

    public static void acquire(Context context) {
        release();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "dalvitia:WakeLock");
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        wakeLock = null;
    }
}
