package com.elraro.media.handler;

public class SkyMediaOperatePathDefs {

    /**
     * Where a play request was made from.
     */
    public enum SkyMediaOperatePathEnum {
        DEFAULT
    }
}
