/*
 * Covers gamepad key maps saved by XuSaxGamePadParser and applied by XuJoyStickPlugin. A saved map
 * is read back and matches its source. An entry with a bad attribute is dropped while the rest
 * still load. With the local-config meta-data set, saves go to an internal file, and loading
 * merges in the external entries without duplicates. In the last test a device matching a saved
 * map has its keys remapped and its gas axis turned into button presses, which the InjectedKeys
 * shadow records.
 */
package com.gallero;

import static com.brasalin.GameScreenTest.gamepad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brasalin.TestUtil;
import com.gallero.callback.XuEventCallBack;
import com.gallero.joystick.XuGamepad;
import com.gallero.joystick.XuJoyStickPlugin;
import com.gallero.joystick.XuKeyType;
import com.gallero.joystick.XuSaxGamePadParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SavedMapTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Keeps the key events the plugin injects through Instrumentation.sendKeySync. */
    @Implements(InputManagerGlobal.class)
    public static class InjectedKeys extends ShadowInputManagerGlobal {
        /**
         * Static, so the test can read what the plugin injects, and copy-on-write because it is
         * read while injections may still be arriving.
         */
        static final List<String> sent = new CopyOnWriteArrayList<>();

        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode) {
            KeyEvent key = (KeyEvent) event;
            // Stored as "down N" or "up N", so a whole press sequence compares as one list. Only
            // key events are expected here.
            sent.add((key.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + key.getKeyCode());
            return true;
        }
    }

    /**
     * Builds a gamepad from a single device and maps its A slot to key code 99, the code the
     * matching test sends.
     */
    private static XuGamepad pad(int id, String name) {
        Vector<InputDevice> devices = new Vector<>();
        devices.add(gamepad(id, name));
        XuGamepad gamepad = new XuGamepad(devices);
        gamepad.keyMap[XuKeyType.A.ordinal()] = 99;
        return gamepad;
    }

    @Test
    public void savedMapIsReadBack() {
        XuGamepad saved = pad(21, "Mapped");
        saved.setSerial(0); // the first of its kind, as the monitor numbers it
        new XuSaxGamePadParser(context).saveGamepad(saved);
        ArrayList<XuGamepad> loaded = new XuSaxGamePadParser(context).loadGamepads();
        assertEquals(1, loaded.size());
        assertEquals("Mapped", loaded.get(0).getName());
        assertEquals(99, loaded.get(0).keyMap[XuKeyType.A.ordinal()]);
        // matches holds between the reloaded gamepad and the object it was saved from.
        assertTrue(loaded.get(0).matches(saved));
    }

    @Test
    public void anEntryWithAnUnreadableValueIsSkipped() throws Exception {
        XuSaxGamePadParser parser = new XuSaxGamePadParser(context);
        // The "x" serial is not a number, and NO_SUCH_KEY names no key type. Both entries are
        // skipped, and only "Good" with A = 99 is kept.
        java.nio.file.Files.write(parser.getExternalFile().toPath(), ("<gamepads><gamepad name=\"Bad\" serial=\"x\" />"
                + "<gamepad name=\"Gone\" NO_SUCH_KEY=\"1\" /><gamepad name=\"Good\" serial=\"2\" A=\"99\" /></gamepads>").getBytes());
        ArrayList<XuGamepad> loaded = parser.loadGamepads();
        assertEquals(1, loaded.size());
        assertEquals("Good", loaded.get(0).getName());
        assertEquals(99, loaded.get(0).keyMap[XuKeyType.A.ordinal()]);
    }

    @Test
    public void localConfigKeepsTheInternalFileAndMergesExternalEntries() {
        // Saved before the meta-data is set, so this entry goes to the external file. The next
        // save, with local config on, goes to the internal one.
        new XuSaxGamePadParser(context).saveGamepad(pad(31, "External"));
        Bundle meta = new Bundle();
        meta.putBoolean("XU_USE_LOCAL_CONFIG", true);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = meta;
        XuGamepad local = pad(32, "Local");
        new XuSaxGamePadParser(context).saveGamepad(local);

        XuSaxGamePadParser parser = new XuSaxGamePadParser(context);
        assertTrue(parser.getInternalFile().exists());
        ArrayList<XuGamepad> loaded = parser.loadGamepads();
        ArrayList<String> names = new ArrayList<>();
        for (XuGamepad g : loaded) names.add(g.getName());
        assertTrue(names.toString(), names.contains("Local") && names.contains("External"));
        // Equal first and last index means "External" was merged once, not once per file.
        assertEquals(names.indexOf("External"), names.lastIndexOf("External"));
    }

    private static MotionEvent gas(int deviceId, float value) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_GAS, value);
        long now = SystemClock.uptimeMillis();
        // One pointer on a joystick source, with only AXIS_GAS set, on the given device.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    @Test
    @Config(shadows = InjectedKeys.class)
    public void matchedSavedMapRemapsKeysAndTurnsGasIntoKeyPresses() throws Exception {
        XuGamepad saved = pad(41, "Mapped");
        // B is bound to the gas axis: negated in keyMap and plain in m2KeyMap.
        saved.keyMap[XuKeyType.B.ordinal()] = -MotionEvent.AXIS_GAS;
        saved.m2KeyMap[XuKeyType.B.ordinal()] = MotionEvent.AXIS_GAS;
        new XuSaxGamePadParser(context).saveGamepad(saved);
        InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        shadowOf(inputManager).addInputDevice(gamepad(42, "Mapped"));
        // Device 42 has the saved name and reports key 99, so the plugin applies the saved map to
        // it.
        shadowOf(inputManager).addInputDeviceKeys(42, new int[] {99});
        final List<Integer> keys = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XuJoyStickPlugin plugin = new XuJoyStickPlugin(activity, new XuEventCallBack() {
            public void onKeyDown(int keyCode, KeyEvent event) { keys.add(keyCode); }
            public void onKeyUp(int keyCode, KeyEvent event) { }
            public void onMotionEvent(MotionEvent event) { }
        });
        plugin.start();

        long now = SystemClock.uptimeMillis();
        // 99 is the code saved for A, so the callback receives BUTTON_A, and the event counts as
        // handled.
        assertTrue(plugin.onKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, 99, 0, 0, 42, 0)));
        // The same code with scan code -100 reaches the callback as plain 99, as the expected list
        // shows.
        plugin.onKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, 99, 0, 0, 42, -100));
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_BUTTON_A, 99), keys);

        InjectedKeys.sent.clear();
        // Full gas presses B, half gas adds nothing, and release lets it go, so exactly one down
        // and one up are expected.
        plugin.onMotionEvent(gas(42, 1f));
        plugin.onMotionEvent(gas(42, 0.5f));
        plugin.onMotionEvent(gas(42, 0f));
        // The injections arrive asynchronously, so the test waits for two before comparing.
        TestUtil.waitUntil(() -> InjectedKeys.sent.size() == 2);
        assertEquals(Arrays.asList("down " + KeyEvent.KEYCODE_BUTTON_B, "up " + KeyEvent.KEYCODE_BUTTON_B), InjectedKeys.sent);
    }
}
