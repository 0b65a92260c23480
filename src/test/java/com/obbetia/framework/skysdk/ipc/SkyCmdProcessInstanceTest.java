/*
 * Robolectric tests for command IPC between this process's SkyCmdProcessInstance and a second
 * module on a SkyIPCService bound in-process. connect clears three static singletons, binds the
 * service's Connector, creates the instance for a Module and idles the main looper so the bind and
 * init finish. setUp does this before each test and then registers Peer. Module records every
 * listener call as a string and answers "re:" plus the command. Peer records raw headers and
 * bodies, sends back acks when asked and answers synchronous calls. Tests then check sends, acks,
 * execs, broadcasts, routing of incoming commands and the activity subclass.
 */
package com.obbetia.framework.skysdk.ipc;

import static com.brasalin.TestUtil.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.brasalin.TestUtil;
import com.obbetia.framework.skysdk.crashhandler.TCLogCrashHandler;
import com.obbetia.framework.skysdk.schema.ParcelableUtil;
import com.obbetia.framework.skysdk.schema.Priority;
import com.obbetia.framework.skysdk.schema.SkyCmdHeader;
import com.obbetia.tvos.ipcservice.SkyIPCService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SkyCmdProcessInstanceTest {
    /**
     * Package under which Peer registers; command URIs use it as their authority to reach Peer.
     */
    static final String PEER = "com.example.peer";

    /** A module's listener that records what reaches it and answers "re:" + the command. */
    public static class Module implements SkyCmdProcessInstance.SkyCmdProcessInstanceListener {
        /**
         * Written by whatever thread delivers the command; tests poll it with waitUntil, hence the
         * thread-safe list.
         */
        public final List<String> calls = new CopyOnWriteArrayList<>();
        public boolean initialised;

        /**
         * Incoming commands whose target URI names this class reach the listener; one naming
         * another class does not.
         */
        public String getCmdClassName() {
            return "com.brasalin.xysez.Module";
        }

        /**
         * Entries read "<kind> <cmd> <body>", such as "result play ack:a"; the returned bytes go
         * back to the sender as the reply body.
         */
        private byte[] record(String what, String from, String cmd, byte[] body) {
            calls.add(what + " " + cmd + " " + (body == null ? "" : new String(body)));
            return ("re:" + cmd).getBytes();
        }

        public byte[] onHandler(String from, String cmd, byte[] body) { return record("handler", from, cmd, body); }
        public void onResult(String from, String cmd, byte[] body) { record("result", from, cmd, body); }
        public byte[] requestStartToForground(String f, String c, byte[] b) { return record("forground", f, c, b); }
        public byte[] requestStartToVisible(String f, String c, byte[] b) { return record("visible", f, c, b); }
        public byte[] requestPause(String f, String c, byte[] b) { return record("pause", f, c, b); }
        public byte[] requestResume(String f, String c, byte[] b) { return record("resume", f, c, b); }
        public byte[] requestRelease(String f, String c, byte[] b) { return record("release", f, c, b); }
        public void onCmdConnectorInit() { initialised = true; }
    }

    /** A second module on the stand-in service: records commands, acks those that ask, answers "sync:" + body. */
    static class Peer extends SkyIPCService.Module {
        final List<SkyCmdHeader> received = new CopyOnWriteArrayList<>();
        final List<String> bodies = new CopyOnWriteArrayList<>();
        final SkyIPCService.Connector service;
        final int id;

        /**
         * The id is the transport id the service gave PEER, used below as the source id of its
         * acks.
         */
        Peer(SkyIPCService.Connector service) {
            super(service, PEER, "Peer");
            this.service = service;
            id = service.getTargetTransportID(PEER);
        }

        @Override
        protected byte[] answer(String cmd, byte[] body) {
            return ("sync:" + new String(body)).getBytes();
        }

        /**
         * When the header asks for an ack, the reply goes to the sending transport, carries the
         * incoming command id as its ack id and "ack:" plus the body.
         */
        @Override
        public void onReceive(int source, byte[] header, byte[] body) throws android.os.RemoteException {
            SkyCmdHeader h = ParcelableUtil.unmarshall(header, SkyCmdHeader.CREATOR);
            received.add(h);
            bodies.add(new String(body));
            if (h.isNeedAck()) {
                SkyCmdHeader ack = new SkyCmdHeader("elraro://" + PEER + "/Peer", h.getFrom(), h.getCmd(), Priority.MID, false, false);
                ack.setAckId(h.getCmdId());
                ack.setSourceId(String.valueOf(id));
                service.send(source, ParcelableUtil.marshall(ack), ("ack:" + new String(body)).getBytes());
            }
        }
    }

    /** Registers the stand-in IPC service and connects a new process instance through it. */
    public static SkyIPCService.Connector connect(Module module) throws Exception {
        // Clearing these statics makes the next getCmdProcessInstance build a new instance,
        // transporter and receiver rather than reuse the previous test's.
        TestUtil.setField(SkyCmdProcessInstance.class, "cmdInstance", null);
        TestUtil.setField(SkyCmdTransporterIPC.class, "theInstance", null);
        TestUtil.setField(SkyCmdTransporterIPC.class, "BCReceiver", null);
        Application app = RuntimeEnvironment.getApplication();
        // onBind returns the Connector, which is registered so that binding to that component
        // receives this object.
        SkyIPCService.Connector service = (SkyIPCService.Connector) Robolectric.setupService(SkyIPCService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.elraro.ipc", "com.obbetia.tvos.ipcservice.SkyIPCService"), service);
        SkyCmdProcessInstance.getCmdProcessInstance(app, module);
        // Idling lets the posted bind completion and connector init run before the caller sees the
        // instance.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private final Module module = new Module();
    private SkyIPCService.Connector service;
    private Peer peer;

    @Before
    public void setUp() throws Exception {
        service = connect(module);
        peer = new Peer(service);
    }

    @Test
    public void connectBindsRegistersAndInitialises() throws Exception {
        assertTrue(module.initialised);
        // The service has assigned this package a positive transport id.
        int own = service.getTargetTransportID(RuntimeEnvironment.getApplication().getPackageName());
        assertTrue(own > 0);
        // Calling with nulls returns the existing singleton rather than creating one.
        assertSame(module, SkyCmdProcessInstance.getCmdProcessInstance(null, null).getCmdConnectorListener());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof TCLogCrashHandler);
        assertTrue(TestUtil.logged("ELRARO", "bind service success? : true"::equals));
    }

    @Test
    public void unbindableServiceIsRetriedEverySecond() throws Exception {
        TestUtil.setField(SkyCmdProcessInstance.class, "cmdInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        // An unbindable component makes every bind fail; over 2100 ms of idling three failed
        // attempts are logged, at roughly one-second spacing.
        shadowOf(app).declareComponentUnbindable(new ComponentName("com.elraro.ipc", "com.obbetia.tvos.ipcservice.SkyIPCService"));
        ShadowLog.clear();
        SkyCmdProcessInstance.getCmdProcessInstance(app, new Module());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        int tries = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ELRARO")) {
            tries += item.msg.equals("bind service success? : false") ? 1 : 0;
        }
        assertEquals(3, tries);

        // After onDestory, further idling adds no more attempts, so the count stays at 3.
        SkyCmdProcessInstance.getCmdProcessInstance(null, null).onDestory();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        assertEquals(3, ShadowLog.getLogsForTag("ELRARO").stream().filter(item -> item.msg.equals("bind service success? : false")).count());
    }

    @Test
    public void sendExecAndBroadcastReachTheOtherModule() throws Exception {
        SkyCmdProcessInstance instance = SkyCmdProcessInstance.getCmdProcessInstance(null, null);
        // Neither URI sets a priority and Peer sees Priority.MIN for both; needack=true makes Peer
        // answer with "ack:a", which reaches onResult.
        instance.sendCommand(new SkyCmdURI("elraro://" + PEER + "/Peer?cmd=play&needack=true"), "a".getBytes());
        assertEquals("play", peer.received.get(0).getCmd());
        assertEquals(Priority.MIN, peer.received.get(0).getPriority());
        waitUntil(() -> module.calls.contains("result play ack:a"));
        // Once the ack has arrived the handler's pending-ack map is empty again.
        Map<?, ?> acks = TestUtil.field(TestUtil.field(instance, "cmdHandler"), "cmdAckQueue");
        assertTrue(acks.isEmpty());
        // A command to a module not registered in this test returns without throwing, and Peer's
        // next entry is still "next".
        instance.sendCommand(new SkyCmdURI("elraro://com.elraro.media/Media?cmd=stop"), null);
        instance.sendCommand(new SkyCmdURI("elraro://" + PEER + "/Peer?cmd=next"), null);
        assertEquals(Priority.MIN, peer.received.get(1).getPriority());

        // execCommand returns Peer's synchronous answer directly.
        byte[] answer = SkyApplication.getApplication().execCommand(module,
                new SkyCmdURI("elraro://" + PEER + "/Peer?cmd=size"), "b".getBytes());
        assertArrayEquals("sync:b".getBytes(), answer);

        Application app = RuntimeEnvironment.getApplication();
        SkyCmdHeader forged = new SkyCmdHeader("elraro://" + PEER + "/Peer", "elraro://com.skytvos.servicebroadcast/broadcast?cmd=forged",
                "forged", Priority.MAX, false, false);
        // Installing PEER lets a context for that package be created, so the broadcast below is
        // sent from the peer package with its source id.
        TestUtil.installApp(PEER, PEER + ".Main", 1);
        app.createPackageContext(PEER, 0).sendBroadcast(new Intent("com.obbetia.elraro.servicebroadcast").putExtra("source", peer.id)
                .putExtra("cmdheader", ParcelableUtil.marshall(forged)).putExtra("cmdbody", "f".getBytes()));
        // Only the genuine broadcast reaches onHandler: exactly one handler call is recorded, so
        // the header sent by the peer package is not delivered.
        instance.broadcastCmd(SkyCmdURI.generalBroadcastCmdUri("hello"), "c".getBytes());
        waitUntil(() -> module.calls.contains("handler hello c"));
        assertEquals(1, module.calls.stream().filter(call -> call.startsWith("handler")).count());

        instance.onDestory();
        // After onDestory a new call with the application and module connects again, and
        // broadcasts are delivered to the rebuilt instance.
        instance = SkyCmdProcessInstance.getCmdProcessInstance(app, module);
        shadowOf(Looper.getMainLooper()).idle();
        instance.broadcastCmd(SkyCmdURI.generalBroadcastCmdUri("again"), "d".getBytes());
        waitUntil(() -> module.calls.contains("handler again d"));
    }

    @Test
    public void incomingCommandsReachHandlerAndStateRequestsAndAreAnswered() throws Exception {
        int own = service.getTargetTransportID(RuntimeEnvironment.getApplication().getPackageName());
        // Each command maps to one listener method: custom to onHandler, then foreground, visible,
        // pause, resume and release requests.
        String[] cmds = {"custom", "restart_to_forground", "restart_to_visible", "pause", "resume", "release"};
        for (String cmd : cmds) {
            SkyCmdHeader h = new SkyCmdHeader("elraro://" + PEER + "/Peer", "elraro://x/" + module.getCmdClassName() + "?cmd=" + cmd, cmd, Priority.HIGH, true, false);
            h.setSourceId(String.valueOf(peer.id));
            service.send(own, ParcelableUtil.marshall(h), cmd.getBytes());
        }
        // Addressed to another class, this command reaches no listener method, so exactly six
        // calls are recorded.
        SkyCmdHeader other = new SkyCmdHeader("elraro://" + PEER + "/Peer", "elraro://x/other.Class?cmd=custom", "custom", Priority.HIGH, false, false);
        service.send(own, ParcelableUtil.marshall(other), "z".getBytes());
        // Waiting for six replies at Peer means every command addressed to the module has been
        // handled and answered.
        waitUntil(() -> peer.received.size() == cmds.length);
        List<String> expected = new ArrayList<>();
        for (String what : new String[] {"handler", "forground", "visible", "pause", "resume", "release"}) {
            expected.add(what);
        }
        List<String> seen = new ArrayList<>();
        for (String call : module.calls) seen.add(call.split(" ")[0]);
        assertEquals(expected, seen);
        for (int i = 0; i < cmds.length; i++) {
            // Each reply body is the listener's return value, and each reply carries a non-empty
            // ack id.
            assertEquals("re:" + cmds[i], peer.bodies.get(i));
            assertTrue(peer.received.get(i).getAckId().length() > 0);
        }
    }

    /**
     * Minimal SkyActivity whose listener methods do nothing, so only the base class's registration
     * is exercised.
     */
    public static class Screen extends SkyActivity {
        public byte[] onHandler(String f, String c, byte[] b) { return null; }
        public void onResult(String f, String c, byte[] b) { }
        public byte[] requestStartToForground(String f, String c, byte[] b) { return null; }
        public byte[] requestStartToVisible(String f, String c, byte[] b) { return null; }
        public byte[] requestPause(String f, String c, byte[] b) { return null; }
        public byte[] requestResume(String f, String c, byte[] b) { return null; }
        public byte[] requestRelease(String f, String c, byte[] b) { return null; }
        public void onCmdConnectorInit() { }
    }

    @Test
    public void skyActivityRegistersItselfAndItsCrashHandler() throws Exception {
        // Creating the activity registers it as SkyContext's listener, reports its own class name
        // and installs a TCLogCrashHandler; destroying it restores the earlier default handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        org.robolectric.android.controller.ActivityController<Screen> controller =
                Robolectric.buildActivity(Screen.class).create(new Bundle());
        assertSame(controller.get(), TestUtil.field(SkyContext.class, "cmdConnectorListener"));
        assertEquals(Screen.class.getName(), controller.get().getCmdClassName());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof TCLogCrashHandler);
        controller.destroy();
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
    }
}
