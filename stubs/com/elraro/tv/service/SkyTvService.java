// Stand-in for the TV service (com.elraro.tv), a system module that is not here. On the IPC
// stand-in service it takes the resource-conflict records sent before a player or app starts,
// keeps them and answers whether the TV must give its picture up to a player.
package com.elraro.tv.service;

import com.elraro.media.defines.SendCmdToTvService;
import com.elraro.media.defines.SystemApiParamResConflict;
import com.obbetia.framework.skycommondefine.SkyModuleDefs;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.obbetia.tvos.ipcservice.SkyIPCService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SkyTvService extends SkyIPCService.Module {
    public final List<SystemApiParamResConflict> conflicts = new CopyOnWriteArrayList<>();

    public SkyTvService(SkyIPCService.Connector service) {
        super(service, SkyModuleDefs.TV_PACKAGE, SkyModuleDefs.TV_SERVICE_CLASS);
    }

    @Override
    protected byte[] answer(String cmd, byte[] body) {
        if (!SendCmdToTvService.CMD_RES_CONFLICT.equals(cmd)) {
            return null;
        }
        SystemApiParamResConflict conflict = SkyObjectByteSerialzie.toObject(body, SystemApiParamResConflict.class);
        conflicts.add(conflict);
        return SkyObjectByteSerialzie.toBytes(conflict.isPlayer);
    }
}
