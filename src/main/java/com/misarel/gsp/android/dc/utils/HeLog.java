/*
 * Sends the data-collection code's debug and error lines to Android's log, all under the tag
 * "GspDC".
 */
package com.misarel.gsp.android.dc.utils;

import android.util.Log;

public class HeLog {

    private static final String TAG = "GspDC";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
