/*
 * A plain holder for an action: an actType enum of five kinds and four public string fields.
 */
package com.elraro.media.api;

public class ClientAction {

    // 支持的类型
    public enum actType {
        apk, command, http, playerActivity, playerBroadcast
    }

    public String target;
    public String data;
    public String extra;
    public String component;
}
