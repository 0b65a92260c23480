package com.obbetia.framework.skysdk.logger;

import android.util.Log;

/**
 * The SDK's short log, under one tag.
 */
public class Logger {
    private static final String TAG = "SkySDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
