/*
 * Returns true only when external storage is mounted writable; a read-only mount gives false.
 */
package com.obbetia.framework.skysdk.android;

import android.os.Environment;

public class SdCardChecker {

    public static boolean isSDCardAvaiable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
