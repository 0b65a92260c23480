/*
 * Tells the TV service that something is about to take the screen. The conflict is serialized to
 * bytes and sent as a res_conflict command through SkyApplication.
 */
package com.elraro.media.defines;

import com.obbetia.framework.skycommondefine.SkyModuleDefs;
import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

import java.net.URISyntaxException;

public class SendCmdToTvService {
    public static final String CMD_RES_CONFLICT = "res_conflict";

    public static void sendConflictInfo(SkyApplication.SkyCmdConnectorListener listener,
            SystemApiParamResConflict conflict) {
        try {
            // The URI names the TV package as host and its service class as path, with the command
            // in the cmd query parameter.
            SkyCmdURI uri = new SkyCmdURI("elraro://" + SkyModuleDefs.TV_PACKAGE + "/"
                    + SkyModuleDefs.TV_SERVICE_CLASS + "?cmd=" + CMD_RES_CONFLICT);
            // The answer bytes are dropped. When no command process has been set, SkyApplication
            // returns null and nothing is sent.
            SkyApplication.getApplication().execCommand(listener, uri,
                    SkyObjectByteSerialzie.toBytes(conflict));
        } catch (URISyntaxException e) {
            // A bad URI is only logged; the caller gets no sign that nothing was sent.
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
    }
}
