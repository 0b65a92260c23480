package com.obbetia.framework.skysdk.ipc;

/**
 * The state commands a module answers through its request methods.
 */
public enum SkyStateEnum {
    restart_to_forground, restart_to_visible, pause, resume, release
}
