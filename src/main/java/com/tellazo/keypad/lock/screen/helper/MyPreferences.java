package com.tellazo.keypad.lock.screen.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences, the same file the settings screen's
 * checkboxes persist to.
 */
public class MyPreferences {

    private SharedPreferences prefs;

    public MyPreferences(Context context) {
        // Every instance reads the same default file, so a value saved through one is seen by the
        // rest.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void savePreference(String key, String value) {
        // commit() writes synchronously, so the value is stored when this returns.
        prefs.edit().putString(key, value).commit();
    }

    public void savePreference(String key, int value) {
        // Load a key with the type it was saved as; getInt on a stored string throws
        // ClassCastException.
        prefs.edit().putInt(key, value).commit();
    }

    public void savePreference(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public void savePreference(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    /** Returns "" when the key is absent. */
    public String loadPreferenceString(String key) {
        return prefs.getString(key, "");
    }

    /** Returns 0 when the key is absent. */
    public int loadPreferenceInteger(String key) {
        return prefs.getInt(key, 0);
    }

    public boolean loadPreferenceBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
