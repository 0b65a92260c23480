/*
 * Checks Util's static helpers under Robolectric against fixed expected values. It covers path
 * builders for system, arcade and app-storage ROMs, save and cover folders, and cover and purchase
 * preferences. It also covers recursive delete, shell commands, the display offset, duration
 * formatting, gamepad detection and player colours. The display test resets Util's static fields
 * afterwards so later tests start with an uninitialised screen.
 */
package com.brasalin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.brasalin.GameScreenTest;
import com.brasalin.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void romSaveAndCoverPaths() {
        // Index 3 is expected to give 0.fba rather than 3.fba, while 2 and 12 keep their number
        // with .zip.
        assertEquals("/system/rom/0.fba", Util.getSystemRomFile(3));
        assertEquals("/system/rom/2.zip", Util.getSystemRomFile(2));
        assertEquals("/system/rom/52.fba", Util.getSystemRomFile(52));
        assertEquals("/system/rom/12.zip", Util.getSystemRomFile(12));
        assertEquals("/system/rom/kof97.fba", Util.getSystemRomPath("kof97"));
        assertEquals("/system/rom/sf2.zip", Util.getSystemRomPath("sf2"));

        String sd = Environment.getExternalStorageDirectory().getPath();
        // The extension follows the given file name, and only the .fba case turns index 3 into 0.
        assertEquals(sd + "/arcade/rom/0.fba", Util.getArcadeRomPath(3, "a/b.fba"));
        assertEquals(sd + "/arcade/rom/3.zip", Util.getArcadeRomPath(3, "a/b.zip"));
        // The directory must exist after the call, so getSaveDir is expected to create it.
        assertTrue(new File(Util.getSaveDir(9)).isDirectory());
        // Only the extension of "x/y.zip" survives; its folder part is dropped.
        assertEquals(context.getExternalFilesDir(null) + "/roms/7.zip", Util.getRomFilePath(context, 7, "x/y.zip"));
        assertTrue(new File(Util.getCoverDir(context)).isDirectory());
    }

    @Test
    public void preferencesKeepCoversAndPurchase() {
        Util.setCoverPath(context, 2, "/c/2.png");
        Util.setCoverCount(context, 3);
        assertEquals("/c/2.png", Util.getCoverPath(context, 2));
        // A cover slot that was never set reads back as an empty string, not null.
        assertEquals("", Util.getCoverPath(context, 1));
        assertEquals(3, Util.getCoverCount(context));
        assertFalse(Util.isUserBought(context));
        Util.setUserBought(context, true);
        assertTrue(Util.isUserBought(context));
    }

    @Test
    public void deleteRecursivelyRemovesTheTreeAndCommandsGiveTheirExitCode() throws Exception {
        File dir = new File(Util.getSaveDir(4));
        new File(dir, "deep/er").mkdirs();
        new File(dir, "slot1.sav").createNewFile();
        new File(dir, "deep/er/slot2.sav").createNewFile();
        // The tree has nested folders and files, so the delete must empty children before parents
        // for the exists check to pass.
        Util.deleteRecursively(dir);
        assertFalse(dir.exists());

        assertTrue(Util.isShellAvailable());
        // The process exit status comes back as the result; a command that cannot start gives -1
        // instead of throwing.
        assertEquals(3, Util.execCommand(new String[] {"sh", "-c", "exit 3"}));
        assertEquals(-1, Util.execCommand(new String[] {"no-such-command"}));
    }

    @Test
    public void aWideScreenIsCentredOnTheDesignWidth() throws Exception {
        // Clearing the flag makes initDisplay recompute for the new qualifiers instead of keeping
        // an earlier result.
        TestUtil.setField(Util.class, "screenInitialized", false);
        RuntimeEnvironment.setQualifiers("w2560dp-h1080dp-land-mdpi");
        Util.initDisplay(context);
        // An offset of 320 on a 2560 dp width leaves 2560 - 2×320 = 1920 dp centred.
        assertEquals(320, Util.scaleWithOffsetX(0));
        // Restoring the statics keeps this wide layout from leaking into other tests.
        TestUtil.setField(Util.class, "screenInitialized", false);
        TestUtil.setField(Util.class, "offsetX", 0);
    }

    @Test
    public void formatDurationCountsDaysInHoursAndPadsEachField() {
        // 999 ms rounds down to zero seconds; 3723000 ms is 1 h 2 min 3 s.
        assertEquals("00:00:00", Util.formatDuration(999L));
        assertEquals("01:02:03", Util.formatDuration(3723000L));
        assertEquals("10:00:59", Util.formatDuration(36059000L));
        // Hours are not wrapped into days, so 25 hours prints as 25.
        assertEquals("25:00:00", Util.formatDuration(25 * 3600000L));
    }

    @Test
    public void gamepadsAndPlayerColours() {
        assertTrue(Util.isGamepad(GameScreenTest.gamepad(5, "Pad")));
        assertTrue(Util.isGamepad(new InputDevice.Builder().setId(6).setName("QANBA stick").build()));
        assertFalse(Util.isGamepad(new InputDevice.Builder().setId(7).setName("remote")
                .setSources(InputDevice.SOURCE_KEYBOARD).build()));
        // This device declares joystick and gamepad sources but only an X axis range, and is
        // expected to be rejected.
        assertFalse(Util.isGamepad(new InputDevice.Builder().setId(8).setName("no hat")
                .setSources(InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_KEYBOARD)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0).build()));

        // Colours are ARGB with full alpha; -1 and 1 both give white.
        assertEquals(0xFFFFFFFF, Util.getPlayerColor(-1));
        assertEquals(0xFFFFFFFF, Util.getPlayerColor(1));
        assertEquals(0xFF0CC66C, Util.getPlayerColor(2));
        assertEquals(0xFFFFBA00, Util.getPlayerColor(5));
        assertEquals(0xFFFF2630, Util.getPlayerColor(6));
    }
}
