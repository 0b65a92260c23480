/*
 * Starts apps on behalf of the media API and answers questions about installed packages. There is
 * one shared instance, tied to the last Context passed to getInstance. Launch intents come from
 * SkyMediaApi.buildLaunchIntent; installed-app lookups go to a SkyAppService made with the same
 * context.
 */
package com.elraro.media.app;

import android.content.Context;
import android.content.Intent;

import com.elraro.media.api.SkyMediaApi;
import com.elraro.media.api.SkyMediaApiParam;
import com.obbetia.framework.skysdk.app.SkyAppInfo;
import com.obbetia.framework.skysdk.app.SkyAppService;

/**
 * Starts apps for SkyMediaApi; the lookups of installed apps are SkyAppService's.
 */
public class SkyStartApp {
    private static SkyStartApp instance;
    private final Context context;
    private final SkyAppService appService;

    private SkyStartApp(Context context) {
        this.context = context;
        this.appService = new SkyAppService(context);
    }

    public static synchronized SkyStartApp getInstance(Context context) {
        // The instance is rebuilt whenever a different Context is passed, so callers alternating
        // between contexts get a new SkyAppService each time.
        if (instance == null || instance.context != context) {
            instance = new SkyStartApp(context);
        }
        return instance;
    }

    /**
     * Starts the intent SkyMediaApi builds for the request; false when there is none.
     */
    public boolean startApp(SkyMediaApiParam param) {
        // A fresh SkyMediaApi is made for each launch, with null as its constructor argument, and
        // is used only to build the intent.
        Intent intent = new SkyMediaApi(null).buildLaunchIntent(context, param);
        if (intent == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public boolean isPackageInstalled(String pkgName) {
        // A null package name returns false without querying the app service.
        return pkgName != null && appService.getAppInfo(pkgName) != null;
    }

    public boolean isPackageLaunchable(String pkgName) {
        // Unlike isPackageInstalled, this passes pkgName to the app service without a null check.
        return appService.getAppExist(pkgName);
    }

    public SkyAppInfo getAppInfo(String pkgName) {
        return appService.getAppInfo(pkgName);
    }
}
