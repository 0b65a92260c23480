package com.obbetia.framework.skysdk.ipc;

// A module's receiver, which the IPC service calls with commands for it.
interface ICmdReceiver {
    void onReceive(int source, in byte[] cmdHeader, in byte[] cmdBody);

    byte[] onReceiveSync(int source, in byte[] cmdHeader, in byte[] cmdBody);
}
