package com.valnofen.landscapevideocapture;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Debug log of the capture library, written only when the app is debuggable.
 */
public class CLog {

    /**
     * Stays false until toggleLogging runs, so messages before that are dropped.
     */
    private static boolean sLoggingEnabled = false;

    public static void toggleLogging(Context context) {
        // True only for builds with the debuggable flag set.
        sLoggingEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String message) {
        if (sLoggingEnabled) {
            Log.d(tag, message);
        }
    }
}
