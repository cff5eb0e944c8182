/*
 * Reads and writes single settings by key in the application's default SharedPreferences. The
 * preferences are looked up again through the application object on every call. Reads fall back to
 * a default when the key is absent. Writes use apply, which updates memory at once and writes to
 * disk in the background.
 */
package com.dalvitia.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvitia.application.DalvitiaApplication;

/**
 * The app's settings, kept in the default SharedPreferences of the application.
 */
public class PrefManager {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(DalvitiaApplication.getApp());
    }

    public static String readPrefString(String key) {
        // A missing key reads as the empty string.
        return getPreferences().getString(key, "");
    }

    public static boolean readPrefBoolean(String key) {
        return readPrefBoolean(key, false);
    }

    public static boolean readPrefBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static int readPrefInt(String key) {
        return readPrefInt(key, 0);
    }

    public static int readPrefInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void savePrefString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void savePrefBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void savePrefInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }
}
