/*
 * A serializable request for the media service that describes either a play list or an app to
 * start. The setters fill fields in groups: the play list and start index, start-by-intent-action,
 * start-by-JSON-action, start-by-package, extras and flags, and a fallback detail target. getBytes
 * turns the whole object, play list items included, into the bytes that are sent.
 */
package com.elraro.media.api;

import com.elraro.media.base.SkyMediaItem;
import com.elraro.media.handler.SkyMediaOperatePathDefs;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to SkyMediaApi: a play list, or an app to start by intent action, by its JSON action
 * (ClientAction) or by package, with a detail package to fall back to.
 */
public class SkyMediaApiParam implements Serializable {
    /**
     * A fixed serialVersionUID keeps bytes written by one build readable by another as long as the
     * field set stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The array is stored as passed, not copied, so later changes to the caller's array show up in
     * the request.
     */
    private SkyMediaItem[] playlist;
    /**
     * This index is taken as given; it is not checked against the play list length.
     */
    private int playat;
    private SkyMediaOperatePathDefs.SkyMediaOperatePathEnum operatePath;
    private String pkgName;
    private String clsName;
    private String intentAction;
    private String skyAction;
    private String callerPkgName;
    private boolean alreadyStartedByCaller;
    private String detailTargetPkg;
    private String detailTargetcls;
    /**
     * The fields are HashMaps rather than Maps because the setters copy into a HashMap, so the
     * field is always serializable whatever Map type the caller passes.
     */
    private HashMap<String, String> detailExtra;
    private String versionCode;
    private String data;
    private HashMap<String, String> intentExtra;
    private int intentFlag;

    public void setPlayList(SkyMediaItem[] items, int playat) {
        this.playlist = items;
        this.playat = playat;
    }

    public void setOperatePath(SkyMediaOperatePathDefs.SkyMediaOperatePathEnum operatePath) {
        this.operatePath = operatePath;
    }

    public void setStartAppIntentAction(String intentAction) {
        this.intentAction = intentAction;
    }

    public void setStartAppSkyAction(String skyAction) {
        this.skyAction = skyAction;
    }

    public void setStartAppPackageName(String pkgName, String clsName) {
        this.pkgName = pkgName;
        this.clsName = clsName;
    }

    public void setStartAppData(String data) {
        this.data = data;
    }

    public void setStartAppExtra(Map<String, String> extra, int flag) {
        // Copying stops later changes to the caller's map from reaching the request. A null map
        // stays null.
        this.intentExtra = extra == null ? null : new HashMap<String, String>(extra);
        this.intentFlag = flag;
    }

    /**
     * The package started instead when pkgName is missing or older than versionCode.
     */
    public void setStartAppDetail(String pkg, String cls, Map<String, String> extra, String versionCode) {
        this.detailTargetPkg = pkg;
        this.detailTargetcls = cls;
        // The same copy-or-null rule applies to the detail extras.
        this.detailExtra = extra == null ? null : new HashMap<String, String>(extra);
        this.versionCode = versionCode;
    }

    public void setCallerPkgName(String callerPkgName) {
        this.callerPkgName = callerPkgName;
    }

    public void setAlreadyStartedByCaller(boolean alreadyStartedByCaller) {
        this.alreadyStartedByCaller = alreadyStartedByCaller;
    }

    /**
     * The first item's type for a play list, APP otherwise.
     */
    public SkyMediaItem.SkyMediaType getType() {
        // A null or empty play list both yield APP. Only the first item's type is consulted; the
        // rest of the list is ignored.
        if (playlist != null && playlist.length > 0) {
            return playlist[0].type;
        }
        return SkyMediaItem.SkyMediaType.APP;
    }

    /**
     * This returns the stored array itself, so changes a caller makes to it alter this request.
     */
    public SkyMediaItem[] getPlaylist() {
        return playlist;
    }

    public int getPlayat() {
        return playat;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClsName() {
        return clsName;
    }

    public String getIntentAction() {
        return intentAction;
    }

    public String getSkyAction() {
        return skyAction;
    }

    public String getCallerPkgName() {
        return callerPkgName;
    }

    public boolean isAlreadyStartedByCaller() {
        return alreadyStartedByCaller;
    }

    public String getDetailTargetPkg() {
        return detailTargetPkg;
    }

    public String getDetailTargetcls() {
        return detailTargetcls;
    }

    /**
     * This returns the internal map, not a copy.
     */
    public Map<String, String> getDetailExtra() {
        return detailExtra;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getData() {
        return data;
    }

    public Map<String, String> getIntentExtra() {
        return intentExtra;
    }

    public int getIntentFlag() {
        return intentFlag;
    }

    /**
     * The form the media service receives, read back with SkyObjectByteSerialzie.toObject.
     */
    public byte[] getBytes() {
        // Every field is serialized, so SkyMediaItem and the enum type must stay Serializable for
        // this to work.
        return SkyObjectByteSerialzie.toBytes(this);
    }
}
