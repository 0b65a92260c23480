package com.elraro.media.base;

import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

import java.io.Serializable;

/**
 * One entry of a play list: what it is and where it is played from.
 */
public class SkyMediaItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum SkyMediaType {
        NULL, MOVIE, LIVE, MUSIC, IMAGE, APP, APK
    }

    public SkyMediaType type = SkyMediaType.NULL;
    public String url = "";

    public SkyMediaItem() {
    }

    public SkyMediaItem(SkyMediaType type, String url) {
        this.type = type;
        this.url = url;
    }

    /**
     * The form a player receives, read back with SkyObjectByteSerialzie.toObject.
     */
    public byte[] getBytes() {
        return SkyObjectByteSerialzie.toBytes(this);
    }
}
