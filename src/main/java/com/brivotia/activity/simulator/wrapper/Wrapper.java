/*
 * Reports whether the device declares the multitouch touchscreen feature.
 */
package com.brivotia.activity.simulator.wrapper;

import android.content.Context;
import android.content.pm.PackageManager;

public class Wrapper {

    public static boolean supportsMultitouch(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }
}
