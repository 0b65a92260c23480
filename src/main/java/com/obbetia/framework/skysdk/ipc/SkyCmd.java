/*
 * Pairs a command header with its body bytes; both can be replaced after construction.
 */
package com.obbetia.framework.skysdk.ipc;

import com.obbetia.framework.skysdk.schema.SkyCmdHeader;

/**
 * One command: its header and its body.
 */
public class SkyCmd {
    private SkyCmdHeader cmdHeader;
    private byte[] cmdBody;

    /**
     * The body array is kept as passed, not copied.
     */
    public SkyCmd(SkyCmdHeader cmdHeader, byte[] cmdBody) {
        this.cmdHeader = cmdHeader;
        this.cmdBody = cmdBody;
    }

    public SkyCmdHeader getCmdHeader() {
        return cmdHeader;
    }

    public void setCmdHeader(SkyCmdHeader cmdHeader) {
        this.cmdHeader = cmdHeader;
    }

    public byte[] getCmdBody() {
        return cmdBody;
    }

    /**
     * The caller's array is stored directly; later writes to it change this command's body.
     */
    public void setCmdBody(byte[] cmdBody) {
        this.cmdBody = cmdBody;
    }
}
