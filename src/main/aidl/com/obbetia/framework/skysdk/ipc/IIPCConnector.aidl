package com.obbetia.framework.skysdk.ipc;

import com.obbetia.framework.skysdk.ipc.ICmdReceiver;

// The TV's IPC service: it gives each module a transport id and carries commands between modules.
interface IIPCConnector {
    int getTransportID();

    int getTargetTransportID(String pkg);

    void addReceiver(int transportId, String pkg, ICmdReceiver receiver);

    void removeReceiver(int transportId);

    void send(int target, in byte[] cmdHeader, in byte[] cmdBody);

    byte[] sendWithAck(int target, in byte[] cmdHeader, in byte[] cmdBody);
}
