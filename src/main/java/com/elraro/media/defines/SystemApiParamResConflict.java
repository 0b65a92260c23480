package com.elraro.media.defines;

import java.io.Serializable;

/**
 * What is about to take the screen, sent to the TV service so it can give up its resources.
 */
public class SystemApiParamResConflict implements Serializable {
    private static final long serialVersionUID = 1L;

    public String clsName;
    public String pkgName;
    public String intentAction;
    public String skyAction;
    public boolean isPlayer;
}
