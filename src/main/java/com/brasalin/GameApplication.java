/*
 * Initialises the Umeng analytics SDK when the process starts, first with preInit and then with
 * init. It then logs whether the SDK's debug logging is switched on.
 */
package com.brasalin;

import android.app.Application;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // 1. 预初始化：第1个参数是Context，第2个参数是友盟分配的APPKEY，第3个参数是渠道
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "cooca_alone_game");

        // 2. 正式初始化：第1个参数是Context，第2个参数是APPKEY，第3个参数是渠道
        // 第4个参数是设备类型，第5个参数是Push推送key
        UMConfigure.init(this, "", "", 2, "");

        Log.i("gameapplication",UMConfigure.isDebugLog()+"");
    }
}
