/*
 * Starts media playback or third-party apps from a SkyMediaApiParam and builds launch intents for
 * them. startMedia first checks the OS version. Below 5.0 it sends the serialized parameter to the
 * media service as a command. Otherwise it reports conflict info and then picks a player activity
 * by media type, or for apps runs canStartApp before handing the parameter to SkyStartApp.
 * canStartApp and buildLaunchIntent use the same priority: intent action, then a JSON sky action,
 * then package name, with a fallback to a detail package that can rewrite the parameter. One
 * shared instance holds the command listener and the Context used for activities, broadcasts and
 * package lookups.
 */
package com.elraro.media.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.obbetia.framework.skysdk.android.CoocaaOSTypeChecker;
import com.obbetia.framework.skysdk.app.SkyAppInfo;
import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI;
import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.media.app.SkyStartApp;
import com.elraro.media.base.SkyMediaItem;
import com.elraro.media.defines.SendCmdToTvService;
import com.elraro.media.defines.SystemApiParamResConflict;
import com.elraro.media.handler.SkyMediaOperatePathDefs;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class SkyMediaApi{
    private static final String TAG = "SkyMediaApi";
    /**
     * startMedia appends "start_app" to this prefix to address the media service's command handler
     * on systems below 5.0.
     */
    private static final String SERVICE_URI_PREFIX = "elraro://com.elraro.media/com.elraro.media.service.main.MediaService?cmd=";

    /**
     * Shared instance created lazily by getInstance; it stays null until that call, so
     * getExistingInstance can return null.
     */
    private static SkyMediaApi instance;
    private SkyApplication.SkyCmdConnectorListener connectorListener = null;
    /**
     * Used for startActivity, sendBroadcast and package lookups; on 5.0+ startMedia does nothing
     * while this is null.
     */
    private Context context = null;

    /**
     * The constructor is public, so callers can also create instances apart from the shared one;
     * the context comes from SkyContext until setContext replaces it.
     */
    public SkyMediaApi(SkyApplication.SkyCmdConnectorListener listener){
        connectorListener = listener;
        context = SkyContext.getContext();
    }
    
    /**
     * Only the listener from the first call is kept; later calls return the existing instance and
     * ignore their argument, so a second caller's listener is never used.
     */
    public static SkyMediaApi getInstance(SkyApplication.SkyCmdConnectorListener listener){
        synchronized (SkyMediaApi.class) {
            if(instance == null)
                instance = new SkyMediaApi(listener);
        }
        return instance;
    }
    
    public static SkyMediaApi getExistingInstance(){
        return instance;
    }
    
    /**
     * Because the instance is usually shared, this changes the context for every caller of
     * getInstance.
     */
    public void setContext(Context c){
        context = c;
    }
    
    /**
     * Copies the identifying fields for the conflict report; isPlayer is true for every type
     * except APP, so MUSIC gives true and APP gives false.
     */
    private SystemApiParamResConflict buildConflictParam(SkyMediaApiParam mediaParam){
       SystemApiParamResConflict conflictParam = new SystemApiParamResConflict();
       conflictParam.clsName = mediaParam.getClsName();
       conflictParam.pkgName = mediaParam.getPkgName();
       conflictParam.intentAction = mediaParam.getIntentAction();
       conflictParam.skyAction = mediaParam.getSkyAction();
       if(mediaParam.getType() != SkyMediaItem.SkyMediaType.APP){
           conflictParam.isPlayer = true;
       } else {
           conflictParam.isPlayer = false;
       }
       return conflictParam;
    }
    public void startMedia(SkyMediaApiParam mediaParam){
           // Systems below 5.0 delegate the start to the media service
           if(!CoocaaOSTypeChecker.isCoocaaOSUpper5_0()) {
               Log.i("StartApp", " ---- 4.X ----- start ");
               try {
                // The whole parameter travels as bytes and nothing is launched locally; URI errors
                // are only printed, so the call then silently does nothing.
                SkyCmdURI skyURI = new SkyCmdURI(SERVICE_URI_PREFIX + "start_app");
                SkyApplication.getApplication().execCommand(connectorListener,skyURI, mediaParam.getBytes());
            } catch (URISyntaxException e) {
                 e.printStackTrace();
            }catch (SkyCmdURI.SkyCmdPathErrorException e) {
                e.printStackTrace();
            }   
            return;
        }
        
       if(null == context){
           Log.i(TAG, "mContext == null, please setContext()");
           return;
       }        
       // Conflict info is sent before any type is examined, so APK requests and refused APP
       // requests still report it.
       SendCmdToTvService.sendConflictInfo(connectorListener,buildConflictParam(mediaParam));
       Intent intent = null;
       String pkgName;
       // Video and live share one player; the playlist goes as extras: size, startindex and
       // item0..item(size-1) holding each item's bytes. With 3 items and playat 1 the extras are
       // size=3, startindex=1 and item0, item1, item2. getPlaylist must not be null here.
       if (mediaParam.getType() == SkyMediaItem.SkyMediaType.MOVIE || mediaParam.getType() == SkyMediaItem.SkyMediaType.LIVE) {
            pkgName = mediaParam.getCallerPkgName();  
            intent = new Intent(Intent.ACTION_MAIN);  
            intent.setClassName("com.elraro.player", "com.elraro.player.Player");
            Log.i(TAG, "VideoPlayer pkgName:" + pkgName);
            intent.putExtra("mediaservice", pkgName);
            intent.putExtra("size", mediaParam.getPlaylist().length);
            intent.putExtra("startindex", mediaParam.getPlayat());
            for (int index = 0; index < mediaParam.getPlaylist().length; index++) {
                intent.putExtra("item" + index, mediaParam.getPlaylist()[index].getBytes());
            }
            // NEW_TASK is required because the context may not be an Activity, and startActivity
            // from a non-activity context fails without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            context.startActivity(intent);
            // This return means video and live never send the appStartMsg broadcast, unlike music
            // and images.
            return;
        } else if (mediaParam.getType() == SkyMediaItem.SkyMediaType.MUSIC) {
            pkgName = mediaParam.getCallerPkgName();  
            intent = new Intent(Intent.ACTION_MAIN);  
            intent.setClassName("com.elraro.musicplayer", "com.elraro.musicplayer.Player");
            Log.i(TAG, "VideoPlayer pkgName:" + pkgName);
            intent.putExtra("mediaservice", pkgName);
            intent.putExtra("size", mediaParam.getPlaylist().length);
            intent.putExtra("startindex", mediaParam.getPlayat());
            for (int index = 0; index < mediaParam.getPlaylist().length; index++) {
                intent.putExtra("item" + index, mediaParam.getPlaylist()[index].getBytes());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            context.startActivity(intent);
        } else if (mediaParam.getType() == SkyMediaItem.SkyMediaType.IMAGE) {
            pkgName = mediaParam.getCallerPkgName();
            intent = new Intent(Intent.ACTION_MAIN);  
            intent.setClassName("com.elraro.pictureplayer", "com.elraro.pictureplayer.activity.PlayerActivity");
            intent.putExtra("mediaservice", pkgName);
            intent.putExtra("size", mediaParam.getPlaylist().length);
            intent.putExtra("startindex", mediaParam.getPlayat());
            for (int index = 0; index < mediaParam.getPlaylist().length; index++) {
                intent.putExtra("item" + index, mediaParam.getPlaylist()[index].getBytes());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            context.startActivity(intent);
        } else if (mediaParam.getType() == SkyMediaItem.SkyMediaType.APP) {            
            // canStartApp may rewrite the parameter's start package and extras to the detail
            // package before SkyStartApp reads it, so this order matters.
            if (canStartApp(mediaParam)) {
                // When the caller has already started the app, neither SkyStartApp nor the
                // broadcast runs.
                if(mediaParam.isAlreadyStartedByCaller()){
                    return;
                }
                SkyStartApp.getInstance(context).startApp(mediaParam);
            } else {
                return;
            }
        } else if (mediaParam.getType() == SkyMediaItem.SkyMediaType.APK) {
            // APK requests stop after the conflict report; nothing is launched.
            return;
        } 
        // Reached after music, images, an app start, or any type not matched above.
        Log.i(TAG, "start app msg  broadcase");
        sendStartAppBroadcast("appStartMsg", mediaParam); 
    }
    
    /**
     * Sends an implicit broadcast with the given action, carrying a bundle under "appMsg" with the
     * package name and the type's enum name.
     */
    private void sendStartAppBroadcast(String action, SkyMediaApiParam mediaParam) {
        Log.i(TAG, "send Android Broadcast for start app msg");
        Intent intent = new Intent();  
        intent.setAction(action);  
        Bundle bundle = new Bundle();  
        bundle.putString("pkgName", mediaParam.getPkgName());
        bundle.putString("type", mediaParam.getType().toString());
        intent.putExtra("appMsg", bundle);  
        context.sendBroadcast(intent);
        Log.i(TAG, "sendBroadcase fin");
    }
    
    /**
     * Decides whether an APP request can be launched, checking in the same order as
     * buildLaunchIntent. It can mutate mediaParam to point at the detail package. Every branch
     * that does not return ends at the false log at the bottom.
     */
    private boolean canStartApp(SkyMediaApiParam mediaParam) {
        // A non-empty intent action is accepted without checking that any activity handles it.
        if (mediaParam.getIntentAction() != null && !mediaParam.getIntentAction().equals("")) {
            Log.i(TAG, "read to start app by intent:" + mediaParam.getIntentAction());
            return true;
        }
        
        if (mediaParam.getSkyAction() != null) {
            Log.i(TAG, "read to start app by skyAction:" + mediaParam.getSkyAction());
            // The JSON is parsed into ClientAction; a null parse result skips to the final false.
            ClientAction action = SkyJSONUtil.getInstance().parseObject(mediaParam.getSkyAction(), ClientAction.class);
            if (action != null) {
                ClientAction.actType type = null;
                try {
                    // valueOf needs the exact constant name; an unknown or null target throws, is
                    // caught, and leaves type null.
                    type = ClientAction.actType.valueOf(action.target);
                }catch(Exception e){
                    e.printStackTrace();
                }
                if( type == null ) {
                    Log.i(TAG, "read to play false,because action type is unknown");
                    return false;
                }
                switch (type) {
                    case apk:
                        // apk needs a launch intent for the package named in data; otherwise the
                        // break leads to false.
                        if (context.getPackageManager().getLaunchIntentForPackage(action.data) != null) {
                            return true;
                        }
                        break;
                    case playerActivity: {
                        // Data must be non-empty; one fixed package name is accepted without an
                        // install check, and any other must be installed.
                        if (action.data != null && !action.data.equals("")) {
                            if (action.data.equals("com.voole.webepg")) {
                                return true;
                            } else if (SkyStartApp.getInstance(context).isPackageInstalled(action.data)) {
                                return true;
                            }
                        }
                        break;
                    }
                    // command, playerBroadcast and http are accepted without any check.
                    case command: 
                        return true;
                    case playerBroadcast:
                        return true;
                    case http:
                        return true;
                    default:
                        return false;
                }
            }
        } else if (mediaParam.getPkgName() != null) {
            Log.i(TAG, "read to start app by pkg name :" + mediaParam.getPkgName());
            // Detail fallback. If the main package is installed and a version code is given, the
            // installed versionCode must be at least that number. If the code does not parse,
            // vcode stays -1, so any installed app with app info passes.
            if (mediaParam.getDetailTargetPkg() != null && mediaParam.getDetailTargetPkg().length() > 0) {
                String detailPkg = mediaParam.getDetailTargetPkg();
                String detailVersionCode = mediaParam.getVersionCode();
                if (SkyStartApp.getInstance(context).isPackageInstalled(mediaParam.getPkgName())) {
                    if (detailVersionCode != null && detailVersionCode.length() > 0) {
                        int vcode = -1;
                        try {
                            vcode = Integer.parseInt(detailVersionCode);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        SkyAppInfo startInfo = SkyStartApp.getInstance(context).getAppInfo(mediaParam.getPkgName());
                        // Example: required "120" and installed 110 fails this test; "120" with
                        // installed 130 returns true with the parameter unchanged.
                        if (startInfo != null && startInfo.versionCode >= vcode) {
                            return true;
                        } else {
                            // When the version is too low, an installed detail package becomes the
                            // start target with its class and extras; otherwise the main package
                            // is still accepted.
                            if (SkyStartApp.getInstance(context).isPackageInstalled(detailPkg)) {
                                mediaParam.setStartAppExtra(mediaParam.getDetailExtra(), 0);
                                mediaParam.setStartAppPackageName(detailPkg, mediaParam.getDetailTargetcls());
                                return true;
                            } else {
                                return true;
                            }
                        }
                    } else {
                        return true;
                    }
                } else {
                    // The main package is missing; an installed detail package replaces it, and
                    // otherwise the checks below run against the original package name.
                    Log.i(TAG, "read to start app detailPkg :" + detailPkg);
                    Log.i(TAG, "read to start app detailPkg :" + mediaParam.getDetailTargetcls());
                    if (SkyStartApp.getInstance(context).isPackageInstalled(detailPkg)) {
                        mediaParam.setStartAppExtra(mediaParam.getDetailExtra(), 0);
                        mediaParam.setStartAppPackageName(detailPkg, mediaParam.getDetailTargetcls());
                        return true;
                    }
                }
            }
            Log.i(TAG, "this is the real to start pkg:" + mediaParam.getPkgName());
            // With a class name, being installed is enough; without one, the package must also be
            // launchable.
            if (mediaParam.getClsName() != null && !mediaParam.getClsName().equals("")) {
                if (SkyStartApp.getInstance(context).isPackageInstalled(mediaParam.getPkgName())) {
                    return true;
                }
            } else {    
                if (SkyStartApp.getInstance(context).isPackageLaunchable(mediaParam.getPkgName())) {
                    return true;
                }
            }
        }
        
        // Also reached for an unparsable sky action and for the apk or playerActivity cases that
        // fail their checks.
        Log.e(TAG, "read to play false,becaus the pkg or  the class is not existed");
        return false;
    }
    
    /**
     * Builds the Intent for an APP request in the same priority as canStartApp, or returns null.
     * Some sky-action cases return early and skip the detail step, data URI, extras and flags
     * below. playerBroadcast sends a broadcast itself and returns null.
     */
    public Intent buildLaunchIntent(Context context,SkyMediaApiParam mediaParam){
        Intent intent = null;
        
        // Only null is checked here, so even an empty action produces an implicit intent.
        if(mediaParam.getIntentAction()!=null){
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setAction(mediaParam.getIntentAction());
        } else if(mediaParam.getSkyAction()!=null){
            ClientAction action = SkyJSONUtil.getInstance().parseObject(mediaParam.getSkyAction(), ClientAction.class);
            if( action != null){
                ClientAction.actType type = null;
                try {
                    type = ClientAction.actType.valueOf(action.target);
                }catch(Exception e){
                    e.printStackTrace();
                }
                if(type == null){
                    return null;
                }
                switch(type){
                    case playerActivity:{
                        // For the fixed package name, an intent to the movie platform's jump
                        // activity is built only when extra is non-empty. It is returned at once,
                        // possibly null, without the common finishing steps.
                        if(action.data != null && action.data.equals("com.voole.webepg")){
                            if(action.extra != null && !action.extra.equals("")){
                                // The detail bundle keeps only the "mid" value from the extra
                                // JSON.
                                Bundle bundle = buildVooleDetailBundle(action.extra);
                                intent = new Intent(Intent.ACTION_MAIN);
                                intent.setClassName("com.elraro.movieplatform", "com.elraro.movieplatform.JumpActivity");
                                intent.putExtras(bundle);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            
                            return intent;
                        }
                        
                        // A component together with data gives an explicit intent; data alone
                        // falls back to that package's launcher intent.
                        if(action.component!=null && !action.component.equals("")
                                &&action.data!=null && !action.data.equals("")){
                            intent = new Intent(Intent.ACTION_MAIN);
                            intent.setClassName(action.data, action.component);
                        } else if(action.data!=null && !action.data.equals("")){
                            PackageManager packageManager = context.getPackageManager();
                            intent = packageManager.getLaunchIntentForPackage(action.data);
                        }
                        
                        
                        // With extras present the intent returns here with the caller package
                        // added, skipping the detail step and the finishing block. Without extras
                        // the break continues to them.
                        if(intent != null && action.extra != null && !action.extra.equals("")){
                            Bundle bundle = parseJsonToBundle(action.extra);
                            bundle.putString("pkgName", mediaParam.getCallerPkgName());
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            return intent;
                        }
                        
                        break;
                    }
                    // command and http produce no intent here; the break lets the detail step
                    // below supply one.
                    case command:{
                        break;
                    }
                    case playerBroadcast:{
                        // The action string is data, and the JSON extra plus the caller package
                        // are sent as a broadcast; null is returned so no activity starts.
                        Intent i= new Intent(action.data);
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        // parseJsonToBundle returns an empty bundle when the extra cannot be
                        // parsed into a map.
                        Bundle bundle = parseJsonToBundle(action.extra);
                        bundle.putString("pkgName", mediaParam.getCallerPkgName());
                        i.putExtras(bundle);
                        context.sendBroadcast(i);
                        return null;
                    }
                    case http:{
                        break;
                    }
                    case apk:{
                        // The launcher intent is returned directly, so data, intent extras and
                        // flags from the parameter are not applied.
                        if(action.data != null && !action.data.equals("")){
                            PackageManager packageManager = context.getPackageManager();
                            return packageManager.getLaunchIntentForPackage(action.data);
                        }
                        return null;
                    }
                }
            }
            
        }else if(mediaParam.getPkgName()!=null){
            // An explicit class gives a direct component intent; otherwise the launcher intent is
            // used, which is null for packages without one.
            if(mediaParam.getClsName()!=null && !mediaParam.getClsName().equals("")){
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(mediaParam.getPkgName(), mediaParam.getClsName());
            } else {
                PackageManager packageManager = context.getPackageManager();
                intent = packageManager.getLaunchIntentForPackage(mediaParam.getPkgName());
            }
        }
        
        Log.i(TAG, "read to start app by pkg name :" + mediaParam.getPkgName());
        // Runs after every branch that did not return, and can replace the intent chosen above
        // with one for the detail package.
        if (mediaParam.getDetailTargetPkg() != null && mediaParam.getDetailTargetPkg().length() > 0) {
            String detailPkg = mediaParam.getDetailTargetPkg();
            String detailVersionCode = mediaParam.getVersionCode();
            // Unlike canStartApp, an installed main package with no version code, or with a high
            // enough version, leaves the intent as it is.
            if (SkyStartApp.getInstance(context).isPackageInstalled(mediaParam.getPkgName())) {
                if (detailVersionCode != null && detailVersionCode.length() > 0) {
                    int vcode = -1;
                    try {
                        vcode = Integer.parseInt(detailVersionCode);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    SkyAppInfo startInfo = SkyStartApp.getInstance(context).getAppInfo(mediaParam.getPkgName());
                    // Same test as canStartApp, inverted: a missing app info or versionCode below
                    // vcode (which stays -1 on a parse failure) switches to the detail package.
                    if (startInfo == null || startInfo.versionCode < vcode) {
                        if (SkyStartApp.getInstance(context).isPackageInstalled(detailPkg)) {
                            mediaParam.setStartAppExtra(mediaParam.getDetailExtra(), 0);
                            mediaParam.setStartAppPackageName(detailPkg, mediaParam.getDetailTargetcls());
                            // A non-empty detail class gives a component intent; otherwise the
                            // detail package's launcher intent, which may be null.
                            if(mediaParam.getDetailTargetcls()!=null && !mediaParam.getDetailTargetcls().equals("")){
                                intent = new Intent(Intent.ACTION_MAIN);
                                intent.setClassName(detailPkg, mediaParam.getDetailTargetcls());
                            }else{
                                PackageManager packageManager = context.getPackageManager();
                                intent = packageManager.getLaunchIntentForPackage(detailPkg);
                            }
                        }
                    }
                }
            } else {
                Log.i(TAG, "read to start app detailPkg :" + detailPkg);
                Log.i(TAG, "read to start app detailPkg :" + mediaParam.getDetailTargetcls());
                // The main package is not installed; only an installed detail package yields an
                // intent, otherwise the one from above is kept.
                if (SkyStartApp.getInstance(context).isPackageInstalled(detailPkg)) {
                    mediaParam.setStartAppExtra(mediaParam.getDetailExtra(), 0);
                    mediaParam.setStartAppPackageName(detailPkg, mediaParam.getDetailTargetcls());
                    if(mediaParam.getDetailTargetcls()!=null && !mediaParam.getDetailTargetcls().equals("")){
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClassName(detailPkg, mediaParam.getDetailTargetcls());
                    }else{
                        PackageManager packageManager = context.getPackageManager();
                        intent = packageManager.getLaunchIntentForPackage(detailPkg); 
                    }

                }
            }
        }
        
        if(intent != null){
            // Finishing steps apply only to intents that reached this point: an optional data URI,
            // string extras, then flags.
            if(mediaParam.getData() != null && !mediaParam.getData().equals("")){
                intent.setData(Uri.parse(mediaParam.getData()));
            }
            
            // Each intent extra is copied as a String, so receivers must read every value with
            // getString.
            if (mediaParam.getIntentExtra() != null && mediaParam.getIntentExtra().size()>0) {
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> entry : mediaParam.getIntentExtra().entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                intent.putExtras(bundle);
            }
            
            // The parameter's flags are ORed with NEW_TASK; with getIntentFlag() of 0 only
            // NEW_TASK is added.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | mediaParam.getIntentFlag());
            return intent;
        }
            
        return null;
    }
    
    /**
     * Keeps only the "mid" entry, renamed to "id", and adds two fixed keys. For
     * {"mid":"42","x":"y"} the bundle holds id=42 plus the company and uiType entries.
     */
    private Bundle buildVooleDetailBundle(String json){
        Bundle bundle = new Bundle();
        Map<?, ?> map = SkyJSONUtil.getInstance().parseObject(json, HashMap.class);
        // The parse result is iterated without a null check.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object keyObject = entry.getKey();
            Object valObject = entry.getValue();
            if (keyObject == null || valObject == null) continue;
            String key = keyObject.toString();
            String val = valObject.toString();
            Log.i(TAG, "key = " + key);
            Log.i(TAG, "val = " + val);
            if(key.equals("mid")){
                bundle.putString("id", val);
            }
        }
        bundle.putString("company", "voole");
        bundle.putString("uiType", "detail");
        
        return bundle;
    }
    
    /**
     * Copies every entry whose key and value are both non-null as strings, turning non-string
     * values into their toString form; an unparsable or null JSON gives an empty bundle.
     */
    private Bundle parseJsonToBundle(String json) {
        Bundle bundle = new Bundle();
        Map<?, ?> map = SkyJSONUtil.getInstance().parseObject(json, HashMap.class);
        if (map == null) return bundle;
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object keyObject = entry.getKey();
            Object valObject = entry.getValue();
            if (keyObject == null || valObject == null) continue;
            String key = keyObject.toString();
            String val = valObject.toString();
            Log.i(TAG, "key = " + key);
            Log.i(TAG, "val = " + val);
            bundle.putString(key, val);
        }
        return bundle;
    }

    /**
     * Returns without action on a null or empty array or when the first item's type is NULL; only
     * the first item is checked. Nothing starts while connectorListener is null.
     */
    public void playList(SkyMediaItem[] items,int playat){
        if(items == null || items.length<=0) return;
        
        if(items[0].type == SkyMediaItem.SkyMediaType.NULL) return;
        
        SkyMediaApiParam param = new SkyMediaApiParam();
        param.setPlayList(items, playat);
        if(connectorListener != null){
            startMedia(param);
        }
    }
    /**
     * Same guards as playList, and also returns when operatePath is null; the path is stored on
     * the parameter before startMedia runs.
     */
    public void playListWithOperatePath(SkyMediaItem[] items,int playat, SkyMediaOperatePathDefs.SkyMediaOperatePathEnum operatePath) {
        if(items == null || items.length<=0) return;
        
        if(items[0].type == SkyMediaItem.SkyMediaType.NULL) return;
        
        if(operatePath == null) return;
        
        SkyMediaApiParam param = new SkyMediaApiParam();
        param.setPlayList(items, playat);
        param.setOperatePath(operatePath);
        if(connectorListener != null){
            startMedia(param);
        }
    }
    
    /**
     * Static, so it uses the caller's context; returns quietly when the 4K picture player has no
     * launch intent. size is 0 for a null array while startindex is still playat.
     */
    public static void startPictureViewer(Context context, SkyMediaItem[] items,int playat){
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("com.elraro.pictureplayer4K");
        if(intent == null) return;
        if(items!=null && items.length>0){
            int index=0;
            for (SkyMediaItem skyMediaItem : items) {
                intent.putExtra("item" +index , skyMediaItem.getBytes());
                index++;
            }
        }
        intent.putExtra("size", items == null ? 0 : items.length);
        intent.putExtra("startindex", playat);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * Sends a synchronous "isRunning" command to the local media activity and deserializes the
     * reply as a Boolean. It returns false when there is no reply or the URI is rejected.
     */
    public boolean isLocalMediaRunning() {
        String command = "isRunning";
        try{
            SkyCmdURI skyURI = new SkyCmdURI("elraro://com.elraro.localmedia/com.elraro.localmedia.MainActivity?cmd=" + command);
            byte[] retData = SkyApplication.getApplication().execCommand(connectorListener, skyURI, null);
            if(retData != null){
                return SkyObjectByteSerialzie.toObject(retData, Boolean.class);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }   
        return false;
    }
}
