/*
 * A single static SkyApplication forwards commands to whatever ICmdBaseProceess was last set.
 * Until setCmdBaseProcess is called, execCommand does nothing and returns null.
 */
package com.obbetia.framework.skysdk.ipc;

/**
 * The module's entry to the command process: execCommand hands on to the process set by
 * setCmdBaseProcess.
 */
public class SkyApplication {
    private static final SkyApplication application = new SkyApplication();
    /**
     * This is static, so one process serves all callers, and the last setCmdBaseProcess call wins.
     */
    private static ICmdBaseProceess cmdBaseProcess;

    /**
     * A module implements these callbacks to handle commands sent to it, answers to its own
     * commands, and the state requests listed in SkyStateEnum.
     */
    public interface SkyCmdConnectorListener {
        String getCmdClassName();

        byte[] onHandler(String fromtarget, String cmd, byte[] body);

        void onResult(String fromtarget, String cmd, byte[] body);

        byte[] requestStartToForground(String fromtarget, String cmd, byte[] body);

        byte[] requestStartToVisible(String fromtarget, String cmd, byte[] body);

        byte[] requestPause(String fromtarget, String cmd, byte[] body);

        byte[] requestResume(String fromtarget, String cmd, byte[] body);

        byte[] requestRelease(String fromtarget, String cmd, byte[] body);
    }

    public static void setCmdBaseProcess(ICmdBaseProceess process) {
        cmdBaseProcess = process;
    }

    public static SkyApplication getApplication() {
        return application;
    }

    public byte[] execCommand(SkyCmdConnectorListener listener, SkyCmdURI uri, byte[] data) {
        // A null here means no process is set, which callers cannot tell apart from a process that
        // itself returned null.
        if (cmdBaseProcess == null) {
            return null;
        }
        return cmdBaseProcess.execCommand(listener, uri, data);
    }
}
