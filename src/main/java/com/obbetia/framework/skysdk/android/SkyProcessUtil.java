/*
 * Switches the calling thread's scheduling priority between the Android foreground and background
 * levels.
 */
package com.obbetia.framework.skysdk.android;

import android.os.Process;

public class SkyProcessUtil {
	public static void setThreadPriority(boolean isForeground) {
		if (isForeground) {
			Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
		} else {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		}
	}
}
