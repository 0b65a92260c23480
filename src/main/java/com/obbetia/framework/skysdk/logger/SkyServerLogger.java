package com.obbetia.framework.skysdk.logger;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Crash records for the log server. The log server is not here, so each record is written to the
 * device log.
 */
public class SkyServerLogger {
    private static final String TAG = "SkyServerLogger";

    public enum LOGTYPE {
        Error
    }

    public static void submitCrashLog(Context context, String module, LOGTYPE type, String name, int level,
                                      Map<String, String> params, boolean immediately) {
        Log.e(TAG, type + " " + name + " " + context.getPackageName() + " level=" + level + " " + params);
    }
}
