/*
 * Implements the transporter over the bound IPC service for point-to-point traffic and over a
 * permission-guarded system broadcast for fan-out. send and sendWithAck go through SkyContext's
 * service interface, while broadcast goes out as an Intent. Incoming calls arrive on the
 * SkyCmdIPCReceiver binder stub, which the connection code registers with the service, or on the
 * broadcast receiver, and both forward to the same cmdReceiver. One instance and one broadcast
 * registration are kept per process until onDestroy clears them.
 */
package com.obbetia.framework.skysdk.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import com.obbetia.framework.skysdk.schema.ParcelableUtil;
import com.obbetia.framework.skysdk.schema.SkyCmdByte;

/**
 * @see 抽象类SkyCmdTransporter的实现类
 *
 */
public class SkyCmdTransporterIPC extends SkyCmdTransporter {

    public static final int SKY_INVALID_TRANSPORTER_ID = -1;
    private static SkyCmdTransporterIPC theInstance;
    /**
     * Static, so the broadcast receiver is registered only once even if the constructor runs
     * again.
     */
    private static SkyBoardcastCmdReceiver BCReceiver;
    private SkyCmdIPCReceiver ipcReceiver;

    public SkyCmdTransporterIPC() {
        ipcReceiver = new SkyCmdIPCReceiver();
        // Registration reads SkyContext.context, so that must be set before the first getInstance;
        // a failed registration is only printed and construction continues.
        if (BCReceiver == null) {
            BCReceiver = new SkyBoardcastCmdReceiver();
            try {
                SkyContext.context
                        .registerReceiver(BCReceiver, new IntentFilter(
                                SERVICE_BROADCAST_ACTION), SERVICE_BROADCAST_PERMISSION, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static SkyCmdTransporterIPC getInstance() {
        if (theInstance == null) {
            theInstance = new SkyCmdTransporterIPC();
        }
        return theInstance;
    }

    @Override
    public void send(int target, byte[] inCmdHeader, byte[] inCmdBody) {
        // The command is dropped without notice while no service is bound.
        if (SkyContext.getIPCService() == null)
            return;

        try {
            byte[] cmdBody = inCmdBody;
            // A null body is sent as an empty array, here and in sendWithAck.
            if (cmdBody == null) {
                cmdBody = new byte[0];
            }

            SkyContext.getIPCService().send(target, inCmdHeader, cmdBody);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void broadcast(byte[] inCmdHeader, byte[] inCmdBody) {
        Intent intent = new Intent();
        intent.setAction(SERVICE_BROADCAST_ACTION);
        // The receiving side reads these three extra keys; the header is required there, and the
        // body may be missing.
        intent.putExtra("source", transporterID);
        intent.putExtra("cmdheader", inCmdHeader);
        intent.putExtra("cmdbody", inCmdBody);

        SkyContext.context.sendBroadcast(intent, SERVICE_BROADCAST_PERMISSION);
    }

    @Override
    public SkyCmdByte sendWithAck(int target, byte[] inCmdHeader,
            byte[] inCmdBody) {
        if (SkyContext.getIPCService() == null)
            return null;

        try {
            byte[] cmdBody = inCmdBody;
            if (cmdBody == null) {
                cmdBody = new byte[0];
            }

            byte[] rspBuff = SkyContext.getIPCService().sendWithAck(target,
                    inCmdHeader, cmdBody);

            // An empty reply is what onReceiveSync returns when the peer had no receiver or no
            // result, so it maps to null instead of being unmarshalled.
            if (rspBuff.length > 0) {
                return ParcelableUtil.unmarshall(rspBuff,
                        SkyCmdByte.CREATOR);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Clearing theInstance makes the next getInstance build a new transporter and register a new
     * broadcast receiver.
     */
    public void onDestroy() {
        try {
            SkyContext.context.unregisterReceiver(BCReceiver);
            BCReceiver = null;

            if (theInstance != null) {
                theInstance = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getTransportId() {
        return transporterID;
    }

    /**
     * Routed through the binder stub, which writes the same outer cmdReceiver field that the
     * broadcast receiver reads.
     */
    @Override
    public void setReceiver(SkyCmdReceiver receiver) {
        ipcReceiver.setReceiver(receiver);
    }

    /**
     * Binder stub handed to the service through getIPCReceiver; remote calls to it run on binder
     * threads.
     */
    public class SkyCmdIPCReceiver extends ICmdReceiver.Stub {
        public void setReceiver(SkyCmdReceiver receiver) {
            SkyCmdTransporterIPC.this.cmdReceiver = receiver;
        }

        @Override
        public void onReceive(int source, byte[] cmdHeader, byte[] cmdBody)
                throws RemoteException {
            if (cmdReceiver != null) {
                cmdReceiver.onReceive(source, cmdHeader, cmdBody);
            }
        }

        @Override
        public byte[] onReceiveSync(int source, byte[] cmdHeader, byte[] cmdBody)
                throws RemoteException {
            if (cmdReceiver != null) {
                SkyCmdByte cmdByteReq = cmdReceiver.onReceiveSync(source,
                        cmdHeader, cmdBody);
                if (cmdByteReq != null) {
                    return ParcelableUtil.marshall(cmdByteReq);
                }
            }
            // The empty array stands for "no answer", matching the length check in sendWithAck.
            return new byte[0];
        }
    }

    class SkyBoardcastCmdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing source falls back to -1, the invalid ID.
            int source = intent.getIntExtra("source", SKY_INVALID_TRANSPORTER_ID);

            byte[] cmdHeader = intent.getByteArrayExtra("cmdheader");
            byte[] cmdBody = intent.getByteArrayExtra("cmdbody");
            // A broadcast without a header is dropped, and a missing body becomes empty.
            if (cmdHeader == null || cmdHeader.length <= 0)
                return;
            if (cmdBody == null) {
                cmdBody = new byte[0];
            }
            if (cmdReceiver != null)
                cmdReceiver.onReceive(source, cmdHeader, cmdBody);
        }
    };

    public ICmdReceiver.Stub getIPCReceiver() {
        return ipcReceiver;
    }

}
