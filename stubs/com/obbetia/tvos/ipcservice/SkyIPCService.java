// Stand-in for the TV's IPC service (com.elraro.ipc / com.obbetia.tvos.ipcservice.SkyIPCService),
// a system service that is not here. It gives each module a transport id, keeps each module's
// receiver under its package, and delivers commands to the target's receiver, naming the sender
// by the source id in the command's header. A run or test registers its binder with Robolectric
// for that component, as Android would bind it.
package com.obbetia.tvos.ipcservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.obbetia.framework.skysdk.ipc.ICmdReceiver;
import com.obbetia.framework.skysdk.ipc.IIPCConnector;
import com.obbetia.framework.skysdk.schema.ParcelableUtil;
import com.obbetia.framework.skysdk.schema.Priority;
import com.obbetia.framework.skysdk.schema.SkyCmdByte;
import com.obbetia.framework.skysdk.schema.SkyCmdHeader;

import java.util.HashMap;
import java.util.Map;

public class SkyIPCService extends Service {
    private final Connector connector = new Connector();

    @Override
    public IBinder onBind(Intent intent) {
        return connector;
    }

    public static class Connector extends IIPCConnector.Stub {
        private int nextId = 1;
        private final Map<Integer, ICmdReceiver> receivers = new HashMap<>();
        private final Map<String, Integer> packages = new HashMap<>();

        @Override
        public synchronized int getTransportID() {
            return nextId++;
        }

        @Override
        public synchronized int getTargetTransportID(String pkg) {
            Integer id = packages.get(pkg);
            return id == null ? -1 : id;
        }

        @Override
        public synchronized void addReceiver(int transportId, String pkg, ICmdReceiver receiver) {
            receivers.put(transportId, receiver);
            packages.put(pkg, transportId);
        }

        @Override
        public synchronized void removeReceiver(int transportId) {
            receivers.remove(transportId);
            packages.values().remove(transportId);
        }

        private synchronized ICmdReceiver receiver(int target) {
            return receivers.get(target);
        }

        private static int source(byte[] cmdHeader) {
            String id = ParcelableUtil.unmarshall(cmdHeader, SkyCmdHeader.CREATOR).getSourceId();
            return id == null || id.isEmpty() ? -1 : Integer.parseInt(id);
        }

        @Override
        public void send(int target, byte[] cmdHeader, byte[] cmdBody) throws RemoteException {
            ICmdReceiver receiver = receiver(target);
            if (receiver != null) {
                receiver.onReceive(source(cmdHeader), cmdHeader, cmdBody);
            }
        }

        @Override
        public byte[] sendWithAck(int target, byte[] cmdHeader, byte[] cmdBody) throws RemoteException {
            ICmdReceiver receiver = receiver(target);
            return receiver == null ? new byte[0] : receiver.onReceiveSync(source(cmdHeader), cmdHeader, cmdBody);
        }
    }

    /**
     * A TV module on this service: registered under its package, it answers each command it is
     * sent with answer(cmd, body).
     */
    public abstract static class Module extends ICmdReceiver.Stub {
        private final String uri;

        protected Module(Connector service, String pkg, String cls) {
            uri = "elraro://" + pkg + "/" + cls;
            service.addReceiver(service.getTransportID(), pkg, this);
        }

        protected abstract byte[] answer(String cmd, byte[] body);

        @Override
        public void onReceive(int source, byte[] cmdHeader, byte[] cmdBody) throws RemoteException {
            answer(ParcelableUtil.unmarshall(cmdHeader, SkyCmdHeader.CREATOR).getCmd(), cmdBody);
        }

        @Override
        public byte[] onReceiveSync(int source, byte[] cmdHeader, byte[] cmdBody) {
            SkyCmdHeader h = ParcelableUtil.unmarshall(cmdHeader, SkyCmdHeader.CREATOR);
            SkyCmdHeader reply = new SkyCmdHeader(uri, h.getFrom(), h.getCmd(), Priority.MID, false, false);
            byte[] body = answer(h.getCmd(), cmdBody);
            return ParcelableUtil.marshall(new SkyCmdByte(ParcelableUtil.marshall(reply), body == null ? new byte[0] : body));
        }
    }
}
