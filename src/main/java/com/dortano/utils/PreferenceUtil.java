package com.dortano.utils;

import android.content.Context;

/**
 * Keeps the back end's values in its SharedPreferences.
 */
public class PreferenceUtil {

    private static final String NAME = "dortano";

    public static void putValue(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * @return the value put under the key, or defaultValue when none was put
     */
    public static String getValue(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
