/*
 * Reports the running device's API level from Build.VERSION.SDK_INT.
 */
package com.obbetia.framework.skysdk.app;

import android.os.Build;

public class AndroidVersion {

    public static int getSDKVersionNumber() {
        return Build.VERSION.SDK_INT;
    }
}
