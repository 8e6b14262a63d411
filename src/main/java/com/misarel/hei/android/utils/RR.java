package com.misarel.hei.android.utils;

import android.content.Context;

/**
 * Resource ids by name, in the app's own package, so that the SDK needs no R class of its own.
 */
public class RR {

    public static int layout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
