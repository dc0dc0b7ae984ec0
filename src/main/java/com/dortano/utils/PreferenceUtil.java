/*
 * Stores and reads strings in the private shared preferences file called NAME; putValue uses
 * apply, so the disk write finishes in the background while getValue sees the new value at once.
 */
package com.dortano.utils;

import android.content.Context;

public class PreferenceUtil {

    private static final String NAME = "dortano";

    public static void putValue(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getValue(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
