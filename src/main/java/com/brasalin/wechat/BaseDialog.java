/*
 * Base for full-screen, non-cancelable dialogs with a repeating inactivity timer. show starts the
 * countdown and every key press restarts it. When it runs out, the subclass's onTimeout is called
 * and the countdown starts again, until dismiss stops it. Presses of the gamepad START button are
 * swallowed and replayed as ENTER through Instrumentation on a single background thread. show
 * recreates that executor if an earlier dismiss shut it down.
 */
package com.brasalin.wechat;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract public class BaseDialog extends Dialog {
    /**
     * Read only when the timer is first built, so a subclass must set it before the first show to
     * change the 30-second default.
     */
    protected int timeoutMillis = 30_000;
    protected boolean dismissOnTimeout = true;
    abstract protected void onTimeout();
    private CountDownTimer countDownTimer = null;
    private ExecutorService executor;

    protected BaseDialog(@NonNull Context context) {
        super(context);
        setCancelable(false);
        setupWindow();
        executor = Executors.newSingleThreadExecutor();
    }
    protected BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(false);
        setupWindow();
        setCanceledOnTouchOutside(false);
        executor = Executors.newSingleThreadExecutor();
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setCancelable(false);

        setupWindow();
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * The timer is created once and then reused: cancel followed by start restarts the full
     * period, so each call pushes the timeout back. Because onFinish calls startCountdown again,
     * onTimeout fires every timeoutMillis until stopCountdown.
     */
    protected void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        } else {
            countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    onTimeout();
                    startCountdown();
                }
            };
        }
        countDownTimer.start();
    }

    protected void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void show() {
        startCountdown();
        if (executor.isShutdown()) executor = Executors.newSingleThreadExecutor();
        super.show();
    }

    @Override
    public void dismiss() {
        stopCountdown();
        executor.shutdown();
        super.dismiss();
    }

    private void setupWindow() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**
     * Builds a copy of the event with only the key code changed and a fixed scan code. Timing,
     * action, repeat count, meta state, device and flags are kept, so down and up events stay
     * paired.
     */
    protected void resendKey(int keyCode, KeyEvent event) {
        KeyEvent newEvent = new KeyEvent(event.getDownTime(), event.getEventTime(),
                event.getAction(), keyCode, event.getRepeatCount(),
                event.getMetaState(), event.getDeviceId(), -100, event.getFlags());
        sendKeyAsync(newEvent);
    }

    /**
     * Instrumentation.sendKeySync cannot run on the main thread, hence the executor. Being
     * single-threaded, it injects keys in the order they arrive, and any exception from the
     * injection is ignored.
     */
    private void sendKeyAsync(final KeyEvent event) {
        executor.execute(new Runnable() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeySync(event);
                } catch (Exception e) {}
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Both the down and the up event of START are consumed and replayed. The replayed ENTER
        // passes through here again and restarts the countdown once more.
        if (event.getAction() == KeyEvent.ACTION_DOWN) startCountdown();
        switch(event.getKeyCode()) {
            case KeyEvent.KEYCODE_BUTTON_START: //start->enter
                resendKey(KeyEvent.KEYCODE_ENTER, event);
                return true;
        }

        return super.dispatchKeyEvent(event);
    }

}
