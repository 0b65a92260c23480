/*
 * Declares the transport contract for moving serialized command headers and bodies between
 * processes: one-way send to a target ID, broadcast to all, and send-with-acknowledgement
 * returning a SkyCmdByte. Subclasses hand inbound traffic to the SkyCmdReceiver set here and carry
 * a transporter ID that stays -1 until assigned.
 */
package com.obbetia.framework.skysdk.ipc;

import com.obbetia.framework.skysdk.schema.SkyCmdByte;

/**
 *
 * @see 命令传送者抽象类,定义了命令传送相关接口
 *
 */
public abstract class SkyCmdTransporter {

    protected static final String SERVICE_BROADCAST_ACTION = "com.obbetia.elraro.servicebroadcast";
    // Held by the modules alone (signature level), so no other app can send or receive module broadcasts
    protected static final String SERVICE_BROADCAST_PERMISSION = "com.obbetia.elraro.permission.SERVICE_BROADCAST";
    /**
     * Single sink for inbound commands, used for both asynchronous and synchronous deliveries;
     * setting a new receiver replaces the old one.
     */
    protected SkyCmdReceiver cmdReceiver;
    protected int transporterID = -1;// 非法的id

    public SkyCmdTransporter() {
    }

    public SkyCmdTransporter(int id) {
        this.transporterID = id;
    }

    public void setTransporterID(int id) {
        this.transporterID = id;
    }

    /**
     * source is the sender's transporter ID; the SkyCmdByte returned by onReceiveSync is the reply
     * carried back to a sendWithAck caller.
     */
    public interface SkyCmdReceiver {
        /**
         * @param: source为发送者id
         */
        void onReceive(int source, byte[] cmdHeader, byte[] cmdBody);

        SkyCmdByte onReceiveSync(int source, byte[] cmdHeader, byte[] cmdBody);
    }

    public void setReceiver(SkyCmdReceiver receiver) {
        this.cmdReceiver = receiver;
    }

    public abstract void send(int target, byte[] inCmdHeader, byte[] inCmdBody);

    public abstract void broadcast(byte[] inCmdHeader, byte[] inCmdBody);

    public abstract SkyCmdByte sendWithAck(int target, byte[] inCmdHeader,
            byte[] inCmdBody);

    public abstract void onDestroy();

    public abstract int getTransportId();

}
