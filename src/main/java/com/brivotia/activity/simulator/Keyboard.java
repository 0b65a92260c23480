/*
 * Turns Android key and joystick events from a view into one 32-bit pressed-button mask, with
 * player 1 in the low 16 bits and player 2 in the high 16 bits. Key presses go through per-player
 * tables indexed by Android key code, while stick and hat axes are thresholded into direction
 * bits. Each input source keeps its own mask, and getPressedKeys ORs them together. Subclasses
 * decide which player a device or event belongs to through getPlayerIndex and preprocessKey. After
 * every handled event the listener is notified so it can read the new mask.
 */
package com.brivotia.activity.simulator;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.brasalin.api.Util;
import com.gallero.joystick.XuPlayerKeyEvent;

@SuppressLint("NewApi")
public abstract class Keyboard implements View.OnGenericMotionListener, View.OnKeyListener {
    private static final int PLAYER_1 = 0;
    private static final int PLAYER_2 = 1;
    private static final int P1_EXTRA_KEYCODE = 42 ;
    private static final int P2_EXTRA_KEYCODE = 144;
    private static final float POS_THRESHOLD = 0.5f;
    private static final float NEG_THRESHOLD = -0.5f;
    /**
     * Each source has a separate mask, so a stick update cannot clear bits held by a key, and a
     * key release cannot clear stick bits.
     */
    private int keyMask;
    private int stickMask;
    private int hatMask;
    private int otherMask;

    public final int getPressedKeys() {
        return keyMask | stickMask | hatMask | otherMask;
    }
    public void resetState() {
        keyMask = stickMask = hatMask = otherMask = 0;
    }
    private final int MAX_KEYS = 512;
    /**
     * Indexed by Android key code; each entry holds the bits that key presses for player 1, and 0
     * means unmapped.
     */
    private int[] player1KeyMap = new int[MAX_KEYS];
    private int[] player2KeyMap = new int[MAX_KEYS];
    public void clearKeyMaps() {
        for (int i = 0; i < player1KeyMap.length; i++)
            player1KeyMap[i] = 0;

        for (int i = 0; i < player2KeyMap.length; i++)
            player2KeyMap[i] = 0;
    }

    public Keyboard(View v, GameKeyListener l) {
        listener = l;
        v.setOnKeyListener(this);
        v.setOnGenericMotionListener(this);
    }

    /**
     * Replaces any earlier mapping for androidKey, because clearing and then OR-ing amounts to
     * assigning retroKey. Codes outside 0 to 511 are ignored.
     */
    public void mapPlayer1Key(int retroKey, int androidKey) {
        if (androidKey < 0 || androidKey >= player1KeyMap.length)
            return;
        player1KeyMap[androidKey] = 0;
        player1KeyMap[androidKey] |= retroKey;
    }

    public void mapPlayer2Key(int retroKey, int androidKey) {
        if (androidKey < 0 || androidKey >= player2KeyMap.length)
            return;
        player2KeyMap[androidKey] = 0;
        player2KeyMap[androidKey] |= retroKey;
    }

    public abstract int getPlayerIndex(int deviceId);
    public abstract boolean preprocessKey(XuPlayerKeyEvent xe);
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Codes past the table size are not handled here and are left for other handlers.
        if (keyCode >= MAX_KEYS)
            return false;
        
        // ignore events from the device stored in Util.gameId
        if(event.getDeviceId()==Util.gameId&&Util.gameId>0){
            return false;
        }
        XuPlayerKeyEvent xe=new XuPlayerKeyEvent(event);
        // The subclass may rewrite the event here; spareValue, read below, selects the player and
        // keyCode selects the table slot.
        preprocessKey(xe);
        // System keys such as back or volume return false, so Android still handles them.
        if (!isGameKey(xe.keyCode))
            return false;
        
        int localKeyMask = 0;
        // A spareValue other than 0 or 1 leaves the mask at 0, yet the event is still consumed and
        // the listener is still notified.
        switch (xe.spareValue) {
            case PLAYER_1:
                localKeyMask = player1KeyMap[xe.keyCode];
                // the extra key also presses a combination of three buttons
                if (P1_EXTRA_KEYCODE == xe.keyCode)
                    localKeyMask |= 0x1c0;
                break;
            
            case PLAYER_2:
                // Player 2's bits sit 16 places higher; for example a mapped value of 64 becomes
                // 0x400000. The extra-key combination 0x1c00000 is 0x1c0 (64|128|256) shifted the
                // same way.
                localKeyMask = player2KeyMap[xe.keyCode] << 16;

                if (P2_EXTRA_KEYCODE == xe.keyCode)
                    localKeyMask |= 0x1c00000;
                break;
            
        }
        
        // Any action other than down, such as up, clears this key's bits. Only the bits of this
        // one key change, so other held keys stay pressed.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
            keyMask |= localKeyMask;
       else
            keyMask &= ~localKeyMask;
         
        listener.onGameKeyChanged();
        return true;
    }

    private GameKeyListener listener;

    private String logTag = "Keyboard";
    
    @Override
    public boolean onGenericMotion(View view, MotionEvent event)
    {
        Log.i(logTag, "onGenericMotion" + event.getDeviceId());
      
        int deviceId=event.getDeviceId();
        
        float x = event.getAxisValue(MotionEvent.AXIS_X);
        float y = event.getAxisValue(MotionEvent.AXIS_Y);

        float leftTrigger = event.getAxisValue(MotionEvent.AXIS_Z);
        float rightTrigger = event.getAxisValue(MotionEvent.AXIS_RZ);

        float hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        float hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);

        // bits: 1 right, 2 left, 4 up, 8 down; player 2 uses the upper 16 bits
        if (getPlayerIndex(deviceId) == PLAYER_1)
        {
            // Each motion event rebuilds this player's half from the current axes, so a centred
            // stick clears its old directions. For example x = -0.7 sets 2 (left), while x = 0.3
            // sets nothing because it lies within ±0.5.
            stickMask &= ~0xffff;
            if (x < NEG_THRESHOLD)
                stickMask |= 2;
            if (x > POS_THRESHOLD)
                stickMask |= 1;
            if (y < NEG_THRESHOLD)
                stickMask |= 4;
            if (y > POS_THRESHOLD)
                stickMask |= 8;

            // Hat axes match only at exactly -1 or 1, not by threshold.
            hatMask &= ~0xffff;
            if (hatX == -1)
                hatMask |= 2;
            if (hatX == 1)
                hatMask |= 1;
            if (hatY == -1)
                hatMask |= 4;
            if (hatY == 1)
                hatMask |= 8;
        } else if (PLAYER_2 == getPlayerIndex(deviceId))
        {
            // Keeps player 1's low half and rebuilds the high half; for example y = 0.8 sets 8 <<
            // 16, which is 0x80000.
            stickMask &= 0xffff;
            if (x < NEG_THRESHOLD)
                stickMask |= (2 << 16);
            if (x > POS_THRESHOLD)
                stickMask |= (1 << 16);
            if (y < NEG_THRESHOLD)
                stickMask |= (4 << 16);
            if (y > POS_THRESHOLD)
                stickMask |= (8 << 16);

            hatMask &= 0xffff;
            if (hatX == -1)
                hatMask |= (2 << 16);
            if (hatX == 1)
                hatMask |= (1 << 16);
            if (hatY == -1)
                hatMask |= (4 << 16);
            if (hatY == 1)
                hatMask |= (8 << 16);
        }
        
        
        // Also reached when the device maps to neither player, in which case the masks are left
        // unchanged.
        listener.onGameKeyChanged();
        return true;
    }
    
    /**
     * Only these six system keys are excluded; every other code counts as a game key.
     */
    private static boolean isGameKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_MENU:
                return false;
            default:
                return true;
        }
    }
}
