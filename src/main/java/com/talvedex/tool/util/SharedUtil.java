/*
 * Wraps one private SharedPreferences file behind static getters and setters that return null,
 * false or 0 for absent keys. Every method uses the static sp field, which only init sets, so init
 * must run before any other call. Writes go through apply, which updates memory at once and saves
 * to disk in the background.
 */
package com.talvedex.tool.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's one SharedPreferences file. init is called once by the Application.
 */
public class SharedUtil {
    /**
     * Null until init runs, so a get or put before then throws NullPointerException.
     */
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("clearfriends", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return sp.getString(key, null);
    }

    // A null value removes the key, so getString returns null again.
    public static void putString(String key, String value) {
        if (value == null) {
            sp.edit().remove(key).apply();
        } else {
            sp.edit().putString(key, value).apply();
        }
    }

    public static boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
