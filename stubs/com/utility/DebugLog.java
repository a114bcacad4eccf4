/*
 * Stand-in for com.utility.DebugLog, a logging helper from the maker's own utility library
 * (not available). Writes to android.util.Log under one tag.
 */
package com.utility;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void loge(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void loge(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void logd(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
