package com.gallero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.gallero.joystick.XuGamepad;
import com.gallero.joystick.XuKeyType;
import com.gallero.joystick.XuSaxGamePadParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SavedMapTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static InputDevice device(int id, String name) {
        return new InputDevice.Builder().setId(id).setName(name).setDescriptor(name)
                .setSources(InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_KEYBOARD)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_HAT_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_HAT_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0).build();
    }

    private static XuGamepad pad(int id, String name) {
        Vector<InputDevice> devices = new Vector<>();
        devices.add(device(id, name));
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
        assertEquals("Mapped", loaded.get(0).getName2());
        assertEquals(99, loaded.get(0).keyMap[XuKeyType.A.ordinal()]);
        assertTrue(loaded.get(0).matches(saved));
    }

    @Test
    public void localConfigKeepsTheInternalFileAndMergesExternalEntries() {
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
        for (XuGamepad g : loaded) names.add(g.getName2());
        assertTrue(names.toString(), names.contains("Local") && names.contains("External"));
        assertEquals(names.indexOf("External"), names.lastIndexOf("External"));
    }
}
