/*
 * Writes info-level log lines framed by a fixed marker for easy searching; both methods format
 * identically and obey the enabled switch.
 */
package com.gallero.util;

import android.util.Log;

public class XuDebug{
    private final static boolean enabled = true;

    public static void logInfo(String tag, String msg) {
        if(enabled){
            Log.i(tag, "-++-++-++-++- "+msg+" -++-++-++-++-");
        }
    }

    public static void logTagged(String tag, String msg) {
        if(enabled){
            Log.i(tag, "-++-++-++-++- "+msg+" -++-++-++-++-");
        }
    }
}
