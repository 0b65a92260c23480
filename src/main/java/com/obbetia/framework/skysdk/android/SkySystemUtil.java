package com.obbetia.framework.skysdk.android;

import com.obbetia.framework.skysdk.logger.SkyLogger;

/**
 * Runs system commands.
 */
public class SkySystemUtil {

    public enum LINUX_CMD {
        LINUX_CMD_PM_INSTALL("pm install");

        private final String command;

        LINUX_CMD(String command) {
            this.command = command;
        }
    }

    /**
     * Runs the command with its arguments and waits for it: 0 when it succeeds, -1 when it fails or
     * cannot run.
     */
    public static int execCmd(LINUX_CMD cmd, String args) {
        try {
            Process process = Runtime.getRuntime().exec(cmd.command + " " + args.trim());
            return process.waitFor() == 0 ? 0 : -1;
        } catch (Exception e) {
            SkyLogger.e("SkySystemUtil", cmd.command + " failed: " + e);
            return -1;
        }
    }
}
