/*
 * Shows a full-screen splash image on a black background and sends an app-open analytics event. A
 * 3-second CountDownTimer then opens IdentificationActivity and finishes this screen. The timer is
 * cancelled in onPause and restarted from its full length on every resume after the first. All key
 * events are swallowed, and the decoded bitmap is recycled on destroy.
 */
package com.brasalin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivotia.activity.simulator.BaseActivity;
import com.brasalin.api.Util;
import com.brasalin.xysez.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.util.HashMap;

public class AloneStartActivity extends BaseActivity {

    private static final String TAG = "AloneStartActivity";
    
    private Context context;
    private ImageView splashView;
    private RelativeLayout rootLayout;
    private Bitmap splashBitmap;
    /**
     * Total countdown before leaving the splash; the 1000 ms tick interval only drives onTick,
     * which does nothing.
     */
    private final int delayMillis = 3000;
    /**
     * The first onResume follows onCreate, which has already started the timer, so only later
     * resumes restart it.
     */
    private boolean firstResume = true;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Decoded before initLayout, because initLayout attaches the image only when splashBitmap
        // is non-null.
        loadSplashBitmap();
        Util.initDisplay(this);

        initLayout();
        reportAppOpen(this);
        startCountdown();
    }
    
    private void loadSplashBitmap() {
        splashBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.game_guanggao);
    }

    private void startCountdown() {
        countDownTimer = new CountDownTimer(delayMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent(context, IdentificationActivity.class);
                startActivity(intent);
                // Finishing keeps the splash off the back stack, so Back from the next screen does
                // not return here.
                finish();
            }
        };
        countDownTimer.start();
    }

    /**
     * The event carries the package name as its only parameter.
     */
    public static void reportAppOpen(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("packageName", context.getPackageName());

        MobclickAgent.onEvent(context, "cooca_open_app", params);
    }

    private void initLayout() {
        rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundColor(Color.BLACK);
        
        splashView = new ImageView(context);
        splashView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(splashView, layoutParams);
        
        setContentView(rootLayout);
        
        // If decoding returned null, the view stays empty over the black background.
        if (splashBitmap != null) {
            splashView.setImageBitmap(splashBitmap);
        }
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        
        if (countDownTimer != null) {
            // Stops the pending launch while the screen is not in front.
            countDownTimer.cancel();
        }
        super.onPause();
    }

    /**
     * Always returns a two-element array. Both entries stay null when context is null. If getMac
     * throws after the device id was read, info[0] keeps the id.
     */
    public static String[] getDeviceInfo(Context context) {
        String[] info = new String[2];

        if (context != null) {
            try {
                info[0] = DeviceConfig.getDeviceIdForGeneral(context);
                info[1] = DeviceConfig.getMac(context);
            } catch (Exception e) {
                // 忽略异常
            }
        }

        return info;
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        
        if (firstResume) {
            firstResume = false;
        } else {
            if (countDownTimer != null) {
                // start() restarts the countdown from the full 3 seconds, not from where it was
                // cancelled.
                countDownTimer.start();
            }
        }
        super.onResume();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes every key, Back included, so the user cannot skip or leave
        // before the timer fires.
        return true;
    }
    
    @Override
    protected void onDestroy() {
        releaseResources();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
    
    private void releaseResources() {
        if (splashBitmap != null) {
            splashBitmap.recycle();
        }
        if (splashView != null) {
            splashView.setImageBitmap(null);
        }
        // Clearing the field makes a repeated release skip recycle().
        splashBitmap = null;
    }
}
