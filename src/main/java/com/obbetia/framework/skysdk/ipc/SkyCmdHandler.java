/*
 * Routes commands between this process and its peers over a transporter. Incoming async commands
 * are queued by priority in a SkyCmdPool, and replies to earlier sendCommand calls are matched to
 * their waiting listener by ack id. A background thread drains the pool, runs each command through
 * the handler listener and sends the listener's result back to the recorded sender as an ack. Sync
 * requests skip the pool and call the listener directly on the receiving thread. setListener must
 * be called before traffic arrives, because async commands received while no listener is set are
 * dropped.
 */
package com.obbetia.framework.skysdk.ipc;

import com.obbetia.framework.skysdk.schema.ParcelableUtil;
import com.obbetia.framework.skysdk.schema.Priority;
import com.obbetia.framework.skysdk.schema.SkyCmdByte;
import com.obbetia.framework.skysdk.schema.SkyCmdHeader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SkyCmdHandler implements SkyCmdTransporter.SkyCmdReceiver {

    /**
     * Its returned SkyCmd is the reply: returned as-is for sync requests, or sent back as an ack
     * for async commands that ask for one.
     */
    public interface SkyCmdHandlerListener{
        public SkyCmd onHandler(SkyCmd skyCmd);
    }

    /**
     * Gets the reply to a command sent by sendCommand, matched through cmdAckQueue.
     */
    public interface SkyCmdResListener{
        public void onResult(SkyCmd skyCmd);
    }

    private SkyCmdTransporter transporter;
    private SkyCmdPool cmdPool;
    private SkyCmdHandlerListener cmdHandlerListener;
    //remember where cmd from,if needAck then send ack to this source
    private Hashtable<SkyCmd,Integer> cmdSources;
    //for async with sendCommand
    private Hashtable<String,SkyCmdResListener> cmdAckQueue;
    /**
     * Volatile so that the worker thread sees the flag set by onDestory and leaves its loop.
     */
    private volatile boolean destroyed = false;

    @Override
    public void onReceive(int from,byte[] header, byte[] body) {

        final SkyCmdHeader cmdHeader = ParcelableUtil.unmarshall(header,SkyCmdHeader.CREATOR);

        // With no listener set, every incoming async message is ignored, replies included.
        if (cmdHandlerListener != null) {

            // A non-empty ack id marks a reply. It carries the cmd id under which sendCommand
            // registered the listener. Removing the entry means only the first reply with that id
            // reaches a listener.
            if(cmdHeader.getAckId().length() > 0 ){
                String ackId = cmdHeader.getAckId().toString();

                SkyCmdResListener listener = cmdAckQueue.remove(ackId);
                SkyCmd skyCmd = null;
                // An empty body is stored as null rather than as a zero-length array.
                if(body != null && body.length > 0){
                    skyCmd = new SkyCmd(cmdHeader,body);
                }else{
                    skyCmd = new SkyCmd(cmdHeader,null);
                }

                if(listener != null){
                    listener.onResult(skyCmd);
                }
            }else{
                SkyCmd skyCmd = null;
                if(body != null && body.length > 0){
                    skyCmd = new SkyCmd(cmdHeader,body);
                }else{
                    skyCmd = new SkyCmd(cmdHeader,null);
                }
                // With override set, every queued command with the same name is dropped first, so
                // only the newest one stays pending.
                if(cmdHeader.isOverride()){
                    cmdPool.removeAllCmd(cmdHeader.getCmd().toString());
                }
                // Keyed by the SkyCmd object itself; the worker removes this entry in call() to
                // learn where to send the ack.
                if(cmdHeader.isNeedAck()) {
                    cmdSources.put(skyCmd, from);
                }
                cmdPool.putCmd(skyCmd);
            }
        }
    }

    @Override
    public SkyCmdByte onReceiveSync(int from,byte[] header, byte[] body) {
        // Runs the listener on the transport's calling thread, with no pool and no priority
        // ordering.
        SkyCmdHeader cmdHeader = ParcelableUtil.unmarshall(header,SkyCmdHeader.CREATOR);
        SkyCmd cmd = new SkyCmd(cmdHeader,body);
        SkyCmd res = cmdHandlerListener.onHandler(cmd);
        if(res != null){
            byte[] retHead = ParcelableUtil.marshall(res.getCmdHeader());
            ByteBuffer outHeader = ByteBuffer.allocate(retHead.length);
            outHeader.put(retHead);

            byte[] retBody = res.getCmdBody();
            if(retBody == null){
                retBody = new byte[0];
            }
            ByteBuffer outBody = ByteBuffer.allocate(retBody.length);
            outBody.put(retBody);

            ((Buffer) outHeader).flip();
            ((Buffer) outBody).flip();
            // array() returns the whole backing array, which holds exactly the copied bytes
            // because each buffer was allocated to that length.
            return new SkyCmdByte(outHeader.array(),outBody.array());
        }else{
            return null;
        }

    }

    /**
     * Stamps this side's transport id as the source and blocks in sendWithAck for the reply. It
     * always returns a non-null SkyCmd: a reply with a zero-length body, or no reply at all, gives
     * a placeholder with empty strings, LOW priority and both flags false.
     */
    public SkyCmd execCommand(int to,SkyCmd skyCmd){
        SkyCmdHeader skyCmdHeader = skyCmd.getCmdHeader();
        skyCmdHeader.setSourceId(String.valueOf(transporter.getTransportId()));
        skyCmd.setCmdHeader(skyCmdHeader);
        byte[] head = ParcelableUtil.marshall(skyCmdHeader);
        SkyCmdByte skyCmdByte = transporter.sendWithAck(to,head,skyCmd.getCmdBody());
        byte[] ret = null;
        if(skyCmdByte != null){
            // Copies the reply body into a fresh array, so the returned command does not share the
            // transport's buffer.
            ByteBuffer res = ByteBuffer.allocate(skyCmdByte.getOutBody().length);
            res.put(skyCmdByte.getOutBody());
            if(res != null){
                ret = res.array();
            }
        }

        SkyCmd retcmd;
        // A reply whose body is zero-length also falls through to the placeholder, and its header
        // is discarded.
        if(ret != null && ret.length > 0 ){

            SkyCmdHeader retHead = ParcelableUtil.unmarshall(skyCmdByte.getOutHeader(),SkyCmdHeader.CREATOR);
            retcmd = new SkyCmd(retHead,ret);
        }else{
            retcmd = new SkyCmd(new SkyCmdHeader("","","",Priority.LOW,false,false),null);
        }
        return retcmd;
    }

    /**
     * The listener is registered under the cmd id before sending, so a reply that arrives before
     * send returns still finds it. It is stored only when the command asks for an ack.
     */
    public void sendCommand(int to,SkyCmd skyCmd,SkyCmdResListener resListener){

        if(resListener != null && skyCmd.getCmdHeader().isNeedAck()){
            cmdAckQueue.put(skyCmd.getCmdHeader().getCmdId().toString(),resListener);
        }

        SkyCmdHeader skyCmdHeader = skyCmd.getCmdHeader();
        skyCmdHeader.setSourceId(String.valueOf(transporter.getTransportId()));
        skyCmd.setCmdHeader(skyCmdHeader);
        // A null body is replaced by a zero-length array before sending.
        if(skyCmd.getCmdBody() == null){
            skyCmd.setCmdBody(new byte[0]);
        }
        transporter.send(to,ParcelableUtil.marshall(skyCmd.getCmdHeader()),skyCmd.getCmdBody());
    }

    public void broadcast(SkyCmd skyCmd){
        SkyCmdHeader cmdHeader = skyCmd.getCmdHeader();
        // Unlike the other send paths, the header's source id is not stamped here, and the body is
        // passed as given.
        transporter.broadcast(ParcelableUtil.marshall(cmdHeader), skyCmd.getCmdBody());
    }

    private void sendAck(int to,SkyCmd ack){
        SkyCmdHeader ackHeader = ack.getCmdHeader();
        // The source id lets the receiver know which transport the ack came from.
        ackHeader.setSourceId(String.valueOf(transporter.getTransportId()));
        ack.setCmdHeader(ackHeader);
        transporter.send(to,ParcelableUtil.marshall(ackHeader),ack.getCmdBody());
    }

    /**
     * The worker thread starts here and runs until onDestory, which also stops the transporter.
     */
    public SkyCmdHandler(int socketType){
        // Registering this object as receiver and starting the worker happen here, before any
        // listener can be set.
        transporter = SkyCmdTransporterFactory.createTransporter(socketType);
        transporter.setReceiver(this);
        cmdPool = new SkyCmdPool();
        cmdSources = new Hashtable<>();
        cmdAckQueue = new Hashtable<>();
        loopRun();
    }

    public void onDestory(){
        // The worker notices this after its current handler wait or 50 ms sleep ends, then shuts
        // its executor down.
        destroyed = true;
        transporter.onDestroy();
    }

    public int getTransportId(){
        return transporter.getTransportId();
    }

    public void setListener(SkyCmdHandlerListener listener){
        cmdHandlerListener = listener;
    }

    private void loopRun(){
        new LoopRunThread().start();
    }

    public class LoopRunThread implements Runnable{

        /**
         * A single thread, so handlers run one at a time in the order they were taken from the
         * pool.
         */
        ExecutorService service = Executors.newSingleThreadExecutor();

        Thread mThread;

        public LoopRunThread(){

            mThread =  new Thread(this);
        }

        public void start(){
            mThread.start();
        }

        @Override
        public void run() {
            // Polls the pool, sleeping 50 ms whenever it is empty.
            while(!destroyed){
                try {
                    SkyCmd skyCmd = cmdPool.getCmd();

                    if(skyCmd != null){
                        Future<String> result = service.submit(new CmdCallBale(skyCmd));
                        // After a 5-second timeout the loop goes on, but the handler keeps running
                        // on the executor. The next command queues behind it, and its ack is still
                        // sent once it finishes.
                        String cmdName = result.get(5, TimeUnit.SECONDS);
                        System.out.println("process cmd =="+cmdName);
                    }else{
                        Thread.sleep(50);
                    }
                } catch (InterruptedException e) {
                    System.out.println("skycmdhandler bad news ! cmd handler on received catch interrupt exception!");
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    System.out.println("skycmdhandler bad news ! cmd handler on received catch excution exception!");
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    System.out.println("skycmdhandler bad news ! cmd handler on received cmd time out!");
                    e.printStackTrace();
                }
            }
            service.shutdown();
        }

        public class CmdCallBale implements Callable<String> {

            SkyCmd callbackcmd;

            public CmdCallBale(SkyCmd cmd){
                callbackcmd = cmd;
            }

            @Override
            public String call() throws Exception {
                SkyCmd cmd = cmdHandlerListener.onHandler(callbackcmd);
                // cmdSources holds an entry only for needAck commands; it goes whether or not a
                // reply comes.
                Integer source = cmdSources.remove(callbackcmd);
                // An ack is sent only if the original command asked for one and the listener
                // returned a result. Its ackId is set to the original cmd id, which the peer's
                // onReceive uses to find its listener.
                if(callbackcmd.getCmdHeader().isNeedAck() && cmd != null){
                    SkyCmdHeader h = cmd.getCmdHeader();
                    h.setAckId(callbackcmd.getCmdHeader().getCmdId());
                    cmd.setCmdHeader(h);
                    sendAck(source, cmd);
                }

                // The command name is returned for the worker's log line.
                return callbackcmd.getCmdHeader().getCmd().toString();
            }
        }
    }
}
