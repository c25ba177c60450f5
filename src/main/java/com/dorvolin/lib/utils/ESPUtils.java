/*
 * All keys share one private preferences file. Writes go through apply, so a new value is visible
 * in memory at once and reaches disk later.
 */
package com.dorvolin.lib.utils;

import android.content.Context;

/**
 * Strings kept in the app's SharedPreferences.
 */
public final class ESPUtils {

    private static final String NAME = "dorvolin";

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
