/*
 * Reads and writes strings in one private preferences file. ChannelYYBTest uses it to check and
 * seed the stored YYB login type.
 */
package com.misarel.hei.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own key-value store; a missing key reads as "".
 */
public class HeSharedPreferences {

    private static final String NAME = "he_sdk_preferences";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void put(Context context, String key, String value) {
        // apply updates memory at once and disk later, so a getString right after the put sees the
        // new value.
        preferences(context).edit().putString(key, value).apply();
    }
}
