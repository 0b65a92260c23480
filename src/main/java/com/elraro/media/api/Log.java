/*
 * Static helpers that pass a tag and a message straight to SkyLogger at one of five levels: info,
 * warn, error, debug or verbose.
 */
package com.elraro.media.api;

import com.obbetia.framework.skysdk.logger.SkyLogger;

public class Log {
    public static void logInfo(String tag, String msg) {
        SkyLogger.i(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        SkyLogger.w(tag, msg);
    }

    public static void logError(String tag, String msg) {
        SkyLogger.e(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        SkyLogger.d(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        SkyLogger.v(tag, msg);
    }
}
