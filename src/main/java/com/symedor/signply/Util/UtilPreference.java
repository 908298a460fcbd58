/*
 * Thin typed wrappers over the app's default SharedPreferences. Every getter returns the supplied
 * default when the key is absent. Every setter and removal commits with apply, which updates the
 * in-memory values at once and writes to disk in the background. A read right after a write
 * therefore already sees the new value.
 */
package com.symedor.signply.Util;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Lectura y escritura de las preferencias por defecto de la aplicación.
 */
public class UtilPreference {

    public static String getPreferenceString(Context context, String key, String defValue) {
        // Reading a key that was stored with a different type throws ClassCastException from
        // SharedPreferences.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void setPreferenceString(Context context, String key, String value) {
        // A null value behaves like removePreference.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getPreferenceBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void setPreferenceBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getPreferenceInt(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void setPreferenceInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static long getPreferenceLong(Context context, String key, long defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defValue);
    }

    public static void setPreferenceLong(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static void removePreference(Context context, String key) {
        // After removal, later getters fall back to their defaults.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }
}
