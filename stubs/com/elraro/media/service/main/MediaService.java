// Stand-in for the TV's media service (com.elraro.media), a system module that is not here. On the
// IPC stand-in service it takes the media requests of "start_app", keeps them in order and answers
// each with the type of media it asks for.
package com.elraro.media.service.main;

import com.elraro.media.api.SkyMediaApiParam;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.obbetia.tvos.ipcservice.SkyIPCService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaService extends SkyIPCService.Module {
    public final List<SkyMediaApiParam> requests = new CopyOnWriteArrayList<>();

    public MediaService(SkyIPCService.Connector service) {
        super(service, "com.elraro.media", MediaService.class.getName());
    }

    @Override
    protected byte[] answer(String cmd, byte[] body) {
        if (!"start_app".equals(cmd)) {
            return null;
        }
        SkyMediaApiParam param = SkyObjectByteSerialzie.toObject(body, SkyMediaApiParam.class);
        requests.add(param);
        return SkyObjectByteSerialzie.toBytes(param.getType());
    }
}
