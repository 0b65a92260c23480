/*
 * Runs the game only for a user who has bought it, and otherwise hands over to LoadingActivity.
 * onCreate loads the ROM for API.gameId into an EmulatorView. It then builds a Keyboard that asks
 * the gamepad monitor which player a device belongs to. Each key change is pushed to the view as
 * the full set of pressed keys. BACK goes through the confirm dialog, whose answer either ends the
 * activity or clears every held key.
 */
package com.brasalin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.brasalin.api.API;
import com.brasalin.api.Util;
import com.brivotia.activity.simulator.BaseActivity;
import com.brivotia.activity.simulator.EmulatorSettings;
import com.brivotia.activity.simulator.GameKeyListener;
import com.brivotia.activity.simulator.Keyboard;
import com.brivotia.emulator.EmulatorView;
import com.gallero.joystick.XuGamePadsMonitor;
import com.gallero.joystick.XuPlayerKeyEvent;

/**
 * The game screen. It opens LoadingActivity instead when the game is not bought. Gamepad and
 * remote keys reach the emulator core as player masks; BACK asks before leaving, MENU opens the
 * settings.
 */
public class IdentificationActivity extends BaseActivity implements GameKeyListener, ConFrimDialog.ConfirmDialogListener {

    /**
     * These stay null when onCreate sends the user to LoadingActivity, which is why onResume and
     * onPause check gamePadsMonitor for null.
     */
    private EmulatorView emulatorView;
    private XuGamePadsMonitor gamePadsMonitor;
    private Keyboard keyboard;
    private ConFrimDialog exitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The purchase check runs before any view or ROM is created. The return is needed because
        // finish() does not stop the rest of onCreate from running.
        if (!Util.isUserBought(this)) {
            startActivity(new Intent(this, LoadingActivity.class));
            finish();
            return;
        }
        Util.initDisplay(this);

        emulatorView = new EmulatorView(this);
        emulatorView.loadRom(Util.getSystemRomFile(API.gameId));
        setContentView(emulatorView);

        gamePadsMonitor = new XuGamePadsMonitor(this, null);
        // The activity passes itself as the GameKeyListener, so any change Keyboard detects ends
        // in onGameKeyChanged.
        keyboard = new Keyboard(emulatorView, this) {
            @Override
            public int getPlayerIndex(int deviceId) {
                return gamePadsMonitor.getGamepadIndexForDevice(deviceId);
            }

            @Override
            public boolean preprocessKey(XuPlayerKeyEvent xe) {
                // The monitor sees the event first and may rewrite it; its answer is passed on
                // unchanged.
                boolean remapped = gamePadsMonitor.handleKeyEvent(xe);
                // 遥控器不是手柄，按 1P 处理
                if (xe.spareValue < 0) {
                    xe.spareValue = 0;
                }
                return remapped;
            }
        };
        // The loop runs over umidoKeys.length, so gameKeys must be at least that long. Both
        // players get the same key table, and the gamepad index decides which player a key press
        // counts for.
        for (int i = 0; i < EmulatorSettings.umidoKeys.length; i++) {
            keyboard.mapPlayer1Key(EmulatorSettings.gameKeys[i], EmulatorSettings.umidoKeys[i]);
            keyboard.mapPlayer2Key(EmulatorSettings.gameKeys[i], EmulatorSettings.umidoKeys[i]);
        }
        // Focus is requested so that key events reach the emulator view.
        emulatorView.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gamePadsMonitor != null) {
            gamePadsMonitor.start();
        }
    }

    @Override
    protected void onPause() {
        // The monitor is stopped before super.onPause(), and it is started again in onResume, for
        // example after returning from the MENU settings screen.
        if (gamePadsMonitor != null) {
            gamePadsMonitor.stop();
        }
        super.onPause();
    }

    @Override
    public void onGameKeyChanged() {
        // The whole pressed-key set is sent each time, not just the key that changed, so the core
        // always matches Keyboard's state.
        emulatorView.setKeys(keyboard.getPressedKeys());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The dialog is created on the first BACK and reused on later presses.
            if (exitDialog == null) {
                exitDialog = new ConFrimDialog(this, this);
            }
            exitDialog.show();
            // Returning true consumes BACK, so the default Activity handling never finishes the
            // screen without confirmation.
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            startActivity(new Intent(this, EmulatorSettings.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfirm() {
        finish();
    }

    @Override
    public void onCancel() {
        // Keys held when the dialog appeared are cleared and the empty set is pushed, so that no
        // key stays pressed in the core after the user cancels.
        keyboard.resetState();
        emulatorView.setKeys(keyboard.getPressedKeys());
    }
}
