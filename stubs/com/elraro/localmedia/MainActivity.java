// Stand-in for the local media app (com.elraro.localmedia), another package that is not here.
// While it is registered on the IPC stand-in service it is running, and it says so to "isRunning".
package com.elraro.localmedia;

import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.obbetia.tvos.ipcservice.SkyIPCService;

public class MainActivity extends SkyIPCService.Module {

    public MainActivity(SkyIPCService.Connector service) {
        super(service, "com.elraro.localmedia", MainActivity.class.getName());
    }

    @Override
    protected byte[] answer(String cmd, byte[] body) {
        return "isRunning".equals(cmd) ? SkyObjectByteSerialzie.toBytes(Boolean.TRUE) : null;
    }
}
