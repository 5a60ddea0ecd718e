package com.lansanix.common.util;

import android.util.Log;

/**
 * All output goes under the one tag "MyLog", so logcat can filter it.
 */
public class MyLog {
    private static final String TAG = "MyLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
