package com.obbetia.framework.skysdk.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.obbetia.framework.skysdk.crashhandler.TCLogCrashHandler;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.schema.Priority;
import com.obbetia.framework.skysdk.schema.SkyCmdHeader;

import java.net.URISyntaxException;

public class SkyCmdProcessInstance implements ICmdBaseProceess,
        SkyCmdHandler.SkyCmdHandlerListener, SkyCmdHandler.SkyCmdResListener {
    /**
     * Default priority for outgoing commands and replies; it is raised to MAX only when the peer's
     * package contains com.elraro.
     */
    private static Priority priority = Priority.MIN;
    private static SkyCmdProcessInstance cmdInstance;

    /**
     * Lazily creates the process-wide instance; once it exists, later calls return it and ignore
     * their context and listener.
     */
    public static SkyCmdProcessInstance getCmdProcessInstance(Context context,
            SkyCmdProcessInstanceListener listener) {
        if (cmdInstance == null) {
            cmdInstance = new SkyCmdProcessInstance(context, listener);
        }
        return cmdInstance;
    }
    /**
     * Like the two-argument form, but also fixes the service package to bind to and the module
     * package used in addresses and receiver registration; these only take effect on the call that
     * creates the instance.
     */
    public static SkyCmdProcessInstance getCmdProcessInstance(Context context,
            SkyCmdProcessInstanceListener listener,String pkg ,String modPkg) {
        if (cmdInstance == null) {
            cmdInstance = new SkyCmdProcessInstance(context, listener,pkg,modPkg);
        }
        return cmdInstance;
    }

    /**
     * Stops the watchdog first so no rebind is scheduled after unbinding, then tears down the
     * handler and clears the singleton so the next getCmdProcessInstance starts a fresh bind.
     */
    public void onDestory() {
        bindWatchDog.stopWatchDog();
        if (cmdHandler != null) {
            cmdHandler.onDestory();
            cmdHandler = null;
        }
        SkyContext.context.unbindService(mConnection);
        cmdInstance = null;
        if (logCrashHandler != null) {
            logCrashHandler.deactive();
        }
    }

    // Retries binding to the IPC service until the connection is established
    private BindWatchDog bindWatchDog;

    /**
     * Posts itself on a Handler tied to the looper of the creating thread and calls bindService
     * repeatedly until stopWatchDog sets isBindSuccess.
     */
    final class BindWatchDog implements Runnable {
        Handler watchDogHandler = new Handler();
        int ONE_SECOND = 1000;
        int TIMEOUT_SECOND = 5000;
        boolean isBindSuccess = false;

        @Override
        public void run() {
            // If bindService refused, it retries after one second; if it was accepted but
            // onServiceConnected has not stopped the watchdog within five seconds, it binds again.
            // Example: accepted at t=0 with no callback, so a rebind follows at t=5s.
            if (!isBindSuccess) {
                Intent intent = new Intent();
                // A package given to the four-argument factory overrides the default service
                // package.
                if(bindPackageName!=null){
                	  intent.setClassName(bindPackageName, 
                			  "com.obbetia.tvos.ipcservice.SkyIPCService");
                }else{
                	  intent.setClassName("com.elraro.ipc",
                              "com.obbetia.tvos.ipcservice.SkyIPCService");
                }
              
                boolean isSuccess = SkyContext.context.bindService(intent,
                        mConnection, Context.BIND_AUTO_CREATE);
                SkyLogger.i("ELRARO", "bind service success? : " + isSuccess);
                if (!isSuccess) {
                    watchDogHandler.postDelayed(this, ONE_SECOND);
                } else {
                    SkyLogger.i("ELRARO", "start bind service timeout watchdog: "
                            + SkyContext.context.getPackageName());
                    watchDogHandler.postDelayed(this, TIMEOUT_SECOND);
                }
            }
        }

        public void startWatchDog() {
            watchDogHandler.post(this);
        }

        /**
         * Setting the flag also turns any run that was already dequeued into a no-op.
         */
        public void stopWatchDog() {
            isBindSuccess = true;
            watchDogHandler.removeCallbacks(this);
        }
    }

    private SkyCmdProcessInstance(Context context,
            SkyCmdProcessInstanceListener listener) {
        // SkyContext.context must be set before the watchdog runs, because run and
        // getModulePackage read it.
        SkyContext.context = context;
        this.cmdConnectorListener = listener;
        SkyContext.setCmdConnectorListener(this.cmdConnectorListener);
        SkyApplication.setCmdBaseProcess(this);
        initSkyCmdConnector();
        if (logCrashHandler == null)
            logCrashHandler = new TCLogCrashHandler();
        logCrashHandler.active(context);
    }
    private SkyCmdProcessInstance(Context context,
            SkyCmdProcessInstanceListener listener,String pkg,String modPkg) {
        SkyContext.context = context;
        this.cmdConnectorListener = listener;
        SkyContext.setCmdConnectorListener(this.cmdConnectorListener);
        SkyApplication.setCmdBaseProcess(this);
        this.bindPackageName = pkg;
        this.modulePackageName = modPkg;
        initSkyCmdConnector();
        if (logCrashHandler == null)
            logCrashHandler = new TCLogCrashHandler();
        logCrashHandler.active(context);
    }

    private void initSkyCmdConnector() {
        bindWatchDog = new BindWatchDog();
        bindWatchDog.startWatchDog();
    }
    
    /**
     * Module package used as the authority in outgoing addresses and as the key for addReceiver;
     * it falls back to this app's own package name.
     */
    private String getModulePackage(){
    	if (modulePackageName!=null) {
    		return modulePackageName;
		}else {
			return SkyContext.context.getPackageName();
		}
    	
    }

    public SkyApplication.SkyCmdConnectorListener getCmdConnectorListener() {
        return cmdConnectorListener;
    }

    public interface SkyCmdProcessInstanceListener extends SkyApplication.SkyCmdConnectorListener {
        void onCmdConnectorInit();
    }

    /**
     * Signals the listener once the handler exists and the receiver is registered, which is when
     * send, broadcast and exec start doing work.
     */
    private void dispatchCmdConnectInit() {
        if (cmdConnectorListener != null) {
            cmdConnectorListener.onCmdConnectorInit();
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Stops retries before any remote call, so a RemoteException below does not lead to
            // rebinding.
            bindWatchDog.stopWatchDog();

            SkyContext.ipcService = IIPCConnector.Stub.asInterface(service);

            try {
                // The transport ID issued by the service identifies this process; the handler is
                // built with it and the same ID keys the receiver registration.
                int transportId = SkyContext.ipcService.getTransportID();
                cmdHandler = new SkyCmdHandler(transportId);

                cmdHandler.setListener(SkyCmdProcessInstance.this);

                // Registers the singleton transporter's binder stub so the service can deliver
                // commands addressed to this module package.
                SkyContext.ipcService.addReceiver(transportId,
                		getModulePackage(),
                        SkyCmdTransporterIPC.getInstance().getIPCReceiver());
                dispatchCmdConnectInit();

            } catch (RemoteException e) {
                SkyLogger.e("ELRARO", "bind service throws  RemoteException "
                        + e.getMessage());
                e.printStackTrace();
            }

        }

        // Called when the connection with the service disconnects unexpectedly
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only unregisters when a handler was created; cmdHandler and ipcService stay set and
            // the watchdog is not restarted.
            try {
                if (cmdHandler != null && SkyContext.ipcService != null) {
                    SkyContext.ipcService.removeReceiver(cmdHandler
                            .getTransportId());
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    // cmd process
    private SkyCmdHandler cmdHandler = null;
    /**
     * Replaced by the listener passed to the three-argument send methods, so results and incoming
     * commands go to whichever listener sent last.
     */
    private SkyCmdProcessInstanceListener cmdConnectorListener;
    private TCLogCrashHandler logCrashHandler;
	/**
	 * Null means the default service package is bound.
	 */
	private String bindPackageName = null;
	/**
	 * Null means this app's package name is used.
	 */
	private String modulePackageName =null;

    /**
     * Called by the handler for an incoming command. Broadcasts go to the listener and produce no
     * reply (null); other commands are dispatched and answered with a reply whose from and to are
     * swapped. Address parse failures are printed and also yield null.
     */
    @Override
    public SkyCmd onHandler(SkyCmd skyCmd) {
        if (skyCmd != null) {
            String from = skyCmd.getCmdHeader().getFrom().toString();
            String to = skyCmd.getCmdHeader().getTo().toString();

            try {
                SkyCmdURI toUri = new SkyCmdURI(to);
                if (toUri.isBroadcastUri()) {
                    onBroadcast(from, toUri.getCmd(), skyCmd.getCmdBody());
                } else {
                    String target = toUri.getTargetClassName();

                    byte[] result = onHandler(target, from, toUri.getCmd(),
                            skyCmd.getCmdBody());
                    SkyCmdHeader skyCmdHeader;
                    Priority cmdPriority = priority;
                    if (new SkyCmdURI(from).getCmdPackage().contains(
                            "com.elraro")) {
                        cmdPriority = Priority.MAX;
                    }
                   
                   // The reply names the addressed target class within this module as its sender,
                   // and asks for no ack and no override.
                   String ackFrom="elraro://"+getModulePackage()+"/"+target;
                   skyCmdHeader = new SkyCmdHeader(ackFrom, from,
                                toUri.getCmd(), cmdPriority, false, false);
                           
                    
                    return new SkyCmd(skyCmdHeader, result);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (SkyCmdURI.SkyCmdPathErrorException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void onBroadcast(String from, String cmd, byte[] body) {
        cmdConnectorListener.onHandler(from, cmd, body);
    }

    /**
     * Routes a reply from the handler to the listener, but only when it is addressed to the
     * listener's class name; parse failures are printed and dropped.
     */
    @Override
    public void onResult(SkyCmd skyCmd) {
        if (skyCmd != null) {
            String from = skyCmd.getCmdHeader().getFrom().toString();
            String to = skyCmd.getCmdHeader().getTo().toString();

            try {
                SkyCmdURI toUri = new SkyCmdURI(to);
                String target = toUri.getTargetClassName();
                onResult(target, from, skyCmd.getCmdHeader().getCmd()
                        .toString(), skyCmd.getCmdBody());

            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (SkyCmdURI.SkyCmdPathErrorException e) {
                e.printStackTrace();
            }
        }
    }

    private byte[] onHandler(String target, String from, String cmd,
            byte[] datas) {
        byte[] result = null;
        // Commands addressed to any other class name get a null result.
        if (cmdConnectorListener.getCmdClassName().equals(target)) {
            SkyStateEnum skyCmdEnum = null;
            try {
                // valueOf throws for names outside SkyStateEnum and for a null cmd; the exception
                // is swallowed so such commands take the generic path.
                skyCmdEnum = SkyStateEnum.valueOf(cmd);
            } catch (Exception e) {

            }
            if (skyCmdEnum == null) {
                result = cmdConnectorListener.onHandler(from, cmd, datas);
            } else {
                switch (skyCmdEnum) {
                case restart_to_forground:
                    result = cmdConnectorListener.requestStartToForground(from,
                            cmd, datas);
                    break;
                case restart_to_visible:
                    result = cmdConnectorListener.requestStartToVisible(from,
                            cmd, datas);
                    break;
                case pause:
                    result = cmdConnectorListener.requestPause(from, cmd, datas);
                    break;
                case resume:
                    result = cmdConnectorListener.requestResume(from, cmd,
                            datas);
                    break;
                case release:
                    result = cmdConnectorListener.requestRelease(from, cmd,
                            datas);
                    break;
                default:
                    result = cmdConnectorListener.onHandler(from, cmd, datas);
                    break;
                }
            }
        }
        return result;
    }

    private void onResult(String target, String from, String cmd, byte[] datas) {
        if (cmdConnectorListener.getCmdClassName().equals(target)) {
            cmdConnectorListener.onResult(from, cmd, datas);
        }
    }

    /**
     * Does nothing until onServiceConnected has created cmdHandler. The target transport ID is
     * looked up by package from the service, and the needack and override flags come from the URI
     * query.
     */
    public void sendCommand(SkyCmdURI schemaUri, byte[] cmdData) {
        if (cmdHandler != null) {
            int targetId;
            SkyCmdHeader cmdHeader;
            SkyCmd cmd;
            try {
                String pkg = schemaUri.getCmdPackage();
                targetId = SkyContext.ipcService
                        .getTargetTransportID(pkg);
                Priority cmdPriority = priority;
                if (pkg.contains("com.elraro")) {
                    cmdPriority = Priority.MAX;
                }

                String from = "elraro://" +getModulePackage()+"/"
                        + cmdConnectorListener.getCmdClassName();
                cmdHeader = new SkyCmdHeader(from, schemaUri.getCmdUrl(),
                        schemaUri.getCmd(), cmdPriority,
                        schemaUri.isCmdNeedAck(), schemaUri.isCmdIsOverride());
                cmd = new SkyCmd(cmdHeader, cmdData);
                // Passes this as the result listener, so replies arrive in onResult.
                cmdHandler.sendCommand(targetId, cmd, this);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Broadcasts at MID priority with no ack or override, whatever the URI flags say; no target ID
     * is looked up.
     */
    public void broadcastCmd(SkyCmdURI schemaUri, byte[] cmdData) {
        if (cmdHandler != null) {

            String from = "elraro://" + getModulePackage() +"/"
                    + cmdConnectorListener.getCmdClassName();
            SkyCmdHeader cmdHeader = new SkyCmdHeader(from, schemaUri.getCmdUrl(),
                    schemaUri.getCmd(), Priority.MID, false, false);
            SkyCmd cmd = new SkyCmd(cmdHeader, cmdData);
            cmdHandler.broadcast(cmd);
        }
    }

    /**
     * Synchronous form of sendCommand: returns the reply body, or null when not connected, when no
     * reply comes back, or on a RemoteException.
     */
    public byte[] execCommand(SkyCmdURI schemaUri, byte[] cmdData) {
        if (cmdHandler != null) {
            int targetId;
            SkyCmdHeader cmdHeader;
            SkyCmd cmd;
            try {
                String pkg = schemaUri.getCmdPackage();
                targetId = SkyContext.ipcService
                        .getTargetTransportID(pkg);
                Priority cmdPriority = priority;
                if (pkg.contains("com.elraro")) {
                    cmdPriority = Priority.MAX;
                }

                String from = "elraro://" + getModulePackage() +"/"
                        + cmdConnectorListener.getCmdClassName();
                cmdHeader = new SkyCmdHeader(from, schemaUri.getCmdUrl(),
                        schemaUri.getCmd(), cmdPriority,
                        schemaUri.isCmdNeedAck(), schemaUri.isCmdIsOverride());
                cmd = new SkyCmd(cmdHeader, cmdData);
                SkyCmd rtnCmd = cmdHandler.execCommand(targetId, cmd);
                if (rtnCmd != null) {
                    return rtnCmd.getCmdBody();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void sendCommand(SkyApplication.SkyCmdConnectorListener listener,
            SkyCmdURI schemaUri, byte[] cmdData) {
        // The cast requires a SkyCmdProcessInstanceListener, and the listener stays in place for
        // all later traffic, not just this call.
        cmdConnectorListener = (SkyCmdProcessInstanceListener) listener;
        sendCommand(schemaUri, cmdData);

    }

    @Override
    public void broadcastCmd(SkyApplication.SkyCmdConnectorListener listener,
            SkyCmdURI schemaUri, byte[] cmdData) {
        cmdConnectorListener = (SkyCmdProcessInstanceListener) listener;
        broadcastCmd(schemaUri, cmdData);
    }

    @Override
    public byte[] execCommand(SkyApplication.SkyCmdConnectorListener listener,
            SkyCmdURI schemaUri, byte[] cmdData) {
        cmdConnectorListener = (SkyCmdProcessInstanceListener) listener;
        return execCommand(schemaUri, cmdData);
    }

}
