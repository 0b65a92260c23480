/*
 * Returns the shared IPC transporter after setting its ID; every caller gets the same object, so
 * the last ID set applies to all.
 */
package com.obbetia.framework.skysdk.ipc;

/**
 * @see 命令传送者工厂类，定义了获得命令传递者实例的接口
 *
 */
public class SkyCmdTransporterFactory {

    public static SkyCmdTransporter createTransporter(int id) {
        SkyCmdTransporter transporter = SkyCmdTransporterIPC.getInstance();
        transporter.setTransporterID(id);
        return transporter;
    }

}
