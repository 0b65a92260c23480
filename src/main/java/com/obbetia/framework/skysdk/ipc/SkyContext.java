package com.obbetia.framework.skysdk.ipc;

import android.content.Context;

import com.obbetia.framework.skysdk.ipc.SkyApplication.SkyCmdConnectorListener;

/**
 * The module's context, its connection to the IPC service and its current command listener.
 */
public class SkyContext {
    public static Context context;
    public static IIPCConnector ipcService;
    private static SkyCmdConnectorListener cmdConnectorListener;

    public static Context getContext() {
        return context;
    }

    public static IIPCConnector getIPCService() {
        return ipcService;
    }

    public static void setCmdConnectorListener(SkyCmdConnectorListener listener) {
        cmdConnectorListener = listener;
    }
}
