/*
 * Thin wrapper over the private preferences file "watchdog": reads return the given default for a
 * missing key, and writes store one key at a time.
 */
package com.welmerex.mobileark.watchdog.service;

import android.content.Context;
import android.content.SharedPreferences;

/** The gesture lock's stored settings. */
public class SharedPreferencesHelper {

    private final SharedPreferences preferences;

    private SharedPreferencesHelper(Context context) {
        preferences = context.getSharedPreferences("watchdog", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance(Context context) {
        // A new wrapper on every call; the platform returns the same SharedPreferences for the
        // same name, so all wrappers share one store.
        return new SharedPreferencesHelper(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
