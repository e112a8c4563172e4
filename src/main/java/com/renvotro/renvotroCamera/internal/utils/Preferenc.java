/*
 * Opens one private SharedPreferences file in the constructor. Each setter writes one key through
 * its own editor with apply, which returns before the write reaches disk. Each getter returns the
 * caller's default when the key is absent.
 */
package com.renvotro.renvotroCamera.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file; Preferen reads and writes the same values.
 */
public class Preferenc {
    private static final String PREFS_NAME = "LoopVid";
    private final SharedPreferences preferences;

    public Preferenc(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Throws ClassCastException if the key holds a value of another type.
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
