/*
 * Shows the emulator's preference screen, built from an XML resource looked up by name, and
 * reports the activity's resume and pause to the analytics agent. It also holds three fixed key
 * tables of fourteen entries each: two tables of bit values and one of Android gamepad key codes.
 * When the device lacks multitouch, the virtual keypad preference's summary is replaced with a
 * notice saying so.
 */
package com.brivotia.activity.simulator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import com.brivotia.activity.simulator.wrapper.Wrapper;
import com.umeng.analytics.MobclickAgent;
import com.gallero.util.XuResUtil;

@SuppressWarnings("deprecation")
public class EmulatorSettings extends PreferenceActivity {
    

    public final static int[] gameKeys = { 4, 8, 2, 1, 16, 32, 64, 128, 256, 512, 1024, 2048, 16, 32 };
    
    /**
     * Same as gameKeys except that the last two entries are 0, so those two positions carry no
     * bit.
     */
    public final static int[] gameKeysNoL2R2 = { 4, 8, 2, 1, 16, 32, 64, 128, 256, 512, 1024, 2048, 0, 0 };
    
    public final static int[] umidoKeys = { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
        KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_BUTTON_SELECT,
        KeyEvent.KEYCODE_BUTTON_START,
        KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_X,
        KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1,
        KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_R2 };
    
    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setTitle(XuResUtil.getStringId(this, "settings"));
        // Must run before findPreference below, which returns null until the screen's preferences
        // have been loaded.
        addPreferencesFromResource(XuResUtil.getXmlId(this, "emu_preferences"));
         
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        if (!Wrapper.supportsMultitouch(this))
            findPreference("enableVKeypad").setSummary(XuResUtil.getStringId(this, "multitouch_unsupported"));

    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() 
    {
        // The agent is told before the superclass pause, the reverse of onResume, where it is told
        // after the superclass resume.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

}
