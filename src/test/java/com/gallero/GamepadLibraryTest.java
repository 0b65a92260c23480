/*
 * Checks the gamepad library's parts under Robolectric. XuJoyStickPlugin groups input devices into
 * gamepads, reports how many and routes their keys to the callback. The pairing prompt and the
 * gamepad list adapter show state through fixed child views. XuScreenInfo chooses a focus image, a
 * scale and offsets from the screen size. Util covers carrier icons, byte packing, hashes, CRC and
 * manifest meta-data. Devices come from GameScreenTest.gamepad, and screen sizes come from
 * Robolectric qualifiers set just before each XuScreenInfo is built.
 */
package com.gallero;

import static com.brasalin.GameScreenTest.gamepad;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallero.callback.XuEventCallBack;
import com.gallero.data.XuScreenInfo;
import com.gallero.joystick.XuGamepad;
import com.gallero.joystick.XuGamepadItemAdpter;
import com.gallero.joystick.XuJoyStickPlugin;
import com.gallero.joystick.XuPairPrompt;
import com.gallero.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class GamepadLibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Gives an A-button press the device id that playerIndexOf maps to a player; other fields are
     * zero.
     */
    private static KeyEvent keyFrom(int deviceId) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, deviceId, 0);
    }

    @Test
    public void monitorGroupsDevicesOfOneGamepadAndReportsTheCount() {
        InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        // 11 and 12 are built with the same name and "pad-1" argument, 12 also with the mouse
        // source, and count as one gamepad. 13 and 14 share "Twin" and "twin" yet count as two, so
        // the total is 3.
        shadowOf(inputManager).addInputDevice(gamepad(11, "Pad", "pad-1", 0));
        shadowOf(inputManager).addInputDevice(gamepad(12, "Pad", "pad-1", InputDevice.SOURCE_MOUSE));
        shadowOf(inputManager).addInputDevice(gamepad(13, "Twin", "twin", 0));
        shadowOf(inputManager).addInputDevice(gamepad(14, "Twin", "twin", 0));
        // An array so the lambda can write to it; -1 shows whether the count callback ran.
        final int[] count = {-1};
        final ArrayList<String> keys = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XuJoyStickPlugin plugin = new XuJoyStickPlugin(activity, new XuEventCallBack() {
            public void onKeyDown(int keyCode, KeyEvent event) { keys.add("down " + keyCode); }
            public void onKeyUp(int keyCode, KeyEvent event) { keys.add("up " + keyCode); }
            public void onMotionEvent(MotionEvent event) { }
        }, c -> count[0] = c);
        plugin.start();

        // The count is already delivered when start returns, so it is reported synchronously.
        assertEquals(3, count[0]);
        assertEquals(3, plugin.getGamepadCount());
        assertEquals(0, plugin.playerIndexOf(keyFrom(11)));
        assertEquals(0, plugin.playerIndexOf(keyFrom(12)));
        assertEquals(1, plugin.playerIndexOf(keyFrom(13)));
        assertEquals(2, plugin.playerIndexOf(keyFrom(14)));
        // A device id the plugin never saw maps to -1.
        assertEquals(-1, plugin.playerIndexOf(keyFrom(99)));
        // Returns true for a known device and passes the press to onKeyDown unchanged.
        assertTrue(plugin.onKeyEvent(keyFrom(13)));
        assertEquals("down " + KeyEvent.KEYCODE_BUTTON_A, keys.get(0));
        plugin.stop();
    }

    @Test
    public void pairingPromptAndListShowTheirState() {
        RelativeLayout parent = new RelativeLayout(context);
        // The prompt adds title, text, left thumb and right thumb views to the parent in that
        // order, which the index reads below depend on.
        XuPairPrompt prompt = new XuPairPrompt(context, parent, 1f, "Pad One", true);
        TextView title = (TextView) parent.getChildAt(0);
        TextView text = (TextView) parent.getChildAt(1);
        View left = parent.getChildAt(2), right = parent.getChildAt(3);
        assertEquals("Pad One", title.getText().toString());
        assertEquals("请按手柄上的任意键", text.getText().toString());
        prompt.showLeftThumbPrompt();
        assertEquals(View.VISIBLE, left.getVisibility());
        // Showing the right thumb hides the left, so at most one thumb prompt is visible.
        prompt.showRightThumbPrompt();
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        prompt.hideThumbPrompts();
        assertEquals(View.INVISIBLE, right.getVisibility());
        prompt.setScriptPrompt("com.example.game");
        assertEquals("正在为 com.example.game 配对手柄", text.getText().toString());
        // Switching to the type prompt replaces the text and hides the title.
        prompt.showPromptType();
        assertEquals("请选择手柄类型", text.getText().toString());
        assertEquals(View.INVISIBLE, title.getVisibility());

        // Each row's children are read by index: 2 is the selection mark, 3 the name, 4 the
        // pairing state and 6 the player label built from the position ("1P" for 0).
        XuGamepadItemAdpter adapter = new XuGamepadItemAdpter(context, 1f);
        ArrayList<XuGamepad> pads = new ArrayList<>();
        pads.add(new XuGamepad("Pad One"));
        // This gamepad shows as paired, the name-only one as unpaired.
        pads.add(new XuGamepad(true));
        pads.get(1).setName("Pad Two");
        adapter.setGamepads(pads);
        ViewGroup row1 = (ViewGroup) adapter.getView(1, null, null);
        assertEquals("Pad Two", ((TextView) row1.getChildAt(3)).getText().toString());
        ViewGroup row0 = (ViewGroup) adapter.getView(0, null, null);
        assertEquals("Pad One", ((TextView) row0.getChildAt(3)).getText().toString());
        assertEquals("1P", ((TextView) row0.getChildAt(6)).getText().toString());
        assertEquals("2P", ((TextView) row1.getChildAt(6)).getText().toString());
        assertEquals("未配对", ((TextView) row0.getChildAt(4)).getText().toString());
        assertEquals("已配对", ((TextView) row1.getChildAt(4)).getText().toString());
        // The rows already returned by getView change without being fetched again. -1 clears every
        // mark.
        adapter.setSelectedPosition(1);
        assertEquals(View.INVISIBLE, ((ImageView) row0.getChildAt(2)).getVisibility());
        assertEquals(View.VISIBLE, ((ImageView) row1.getChildAt(2)).getVisibility());
        adapter.setSelectedPosition(-1);
        assertEquals(View.INVISIBLE, ((ImageView) row1.getChildAt(2)).getVisibility());
    }

    @Test
    public void screenInfoPicksTheNearestFocusImage() {
        // At 1280x720 the nearest image is 1280x760. The scale is 1280/1920 ≈ 0.667, so the
        // padding of 12 becomes (int) 8.0 = 8.
        RuntimeEnvironment.setQualifiers("w1280dp-h720dp-land-mdpi");
        XuScreenInfo info = new XuScreenInfo(context);
        assertEquals("xu_vs_focus_1280x760", info.getFocusImageName());
        assertEquals(1280f / 1920, info.scale, 1e-4);
        assertEquals((int) (12 * info.scale), info.getPadding());
        RuntimeEnvironment.setQualifiers("w1100dp-h620dp-land-mdpi");
        // 1100x620 lies nearer 960x540 than 1280x760.
        assertEquals("xu_vs_focus_960x540", new XuScreenInfo(context).getFocusImageName());
        RuntimeEnvironment.setQualifiers("w4000dp-h2250dp-land-mdpi");
        // A screen larger than every image gets the largest one, 1920x1080.
        assertEquals("xu_vs_focus_1920x1080", new XuScreenInfo(context).getFocusImageName());
        RuntimeEnvironment.setQualifiers("w2400dp-h1080dp-land-mdpi");
        // 240 matches half the width beyond a 16:9 frame of that height: (2400 - 1080 * 16 / 9) /
        // 2 = (2400 - 1920) / 2.
        assertEquals(240, new XuScreenInfo(context).offsetX);
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
        // Likewise for height: (800 - 1280 * 9 / 16) / 2 = (800 - 720) / 2 = 40.
        assertEquals(40, new XuScreenInfo(context).offsetY, 1);
        RuntimeEnvironment.setQualifiers("hdpi");
        // hdpi has a 1.5 density, so 10 dp is 15 px, and the corner radius is converted the same
        // way.
        assertEquals(15, Util.dipToPx(context, 10));
        assertEquals(15f, Util.createRoundRectDrawable(context, 10, 2, "xu_color_orange", "xu_color_orange").getCornerRadius(), 0f);
    }

    @Test
    public void carrierNamesGiveTheirIconsAndOthersTheUnknownOne() {
        // Looks up each carrier's display name from its xu_vs_net_ string, then checks that the
        // name maps back to its icon and "_2" variant.
        for (String carrier : new String[] {"dianxin", "wangtong", "topway", "greatwall", "mobile", "edu", "tietong"}) {
            String name = context.getString(context.getResources().getIdentifier("xu_vs_net_" + carrier, "string", context.getPackageName()));
            assertEquals("xu_vs_net_icon_" + carrier, context.getResources().getResourceEntryName(Util.getCarrierIconRes(context, name)));
            assertEquals("xu_vs_net_icon_" + carrier + "_2", context.getResources().getResourceEntryName(Util.getCarrierIconResAlt(context, name)));
        }
        // Any unmatched name falls back to the "unknow" icons.
        assertEquals("xu_vs_net_icon_unknow", context.getResources().getResourceEntryName(Util.getCarrierIconRes(context, "?")));
        assertEquals("xu_vs_net_icon_unknow_2", context.getResources().getResourceEntryName(Util.getCarrierIconResAlt(context, "?")));
    }

    @Test
    public void utilBytesHashesCrcAndMetaData() throws Exception {
        // Bytes are packed most significant first, and the sign survives the round trip, e.g. -2.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Util.intToBytes(0x01020304));
        assertEquals(-2, Util.bytesToInt(Util.intToBytes(-2)));
        // Reads four bytes from offset 1, skipping the leading 9.
        assertEquals(0x0A0B0C0D, Util.bytesToIntAt(new byte[] {9, 0x0A, 0x0B, 0x0C, 0x0D}, 1));
        // Standard MD5 and SHA-1 digests of "abc" as lower-case hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Util.sha1("abc"));

        File file = File.createTempFile("crc", ".bin");
        Files.write(file.toPath(), "gamepad".getBytes());
        CRC32 crc = new CRC32();
        crc.update("gamepad".getBytes());
        // Must equal java.util.zip.CRC32 over the file's bytes.
        assertEquals(crc.getValue(), Util.getFileCrc32(file.getPath()));
        assertEquals("xysez-gamepad-key", Util.getVsEncryptKey(context));

        // Without meta-data the defaults are false and "Common".
        assertFalse(Util.useLocalConfig(context));
        assertEquals("Common", Util.getChannel(context));
        Bundle meta = new Bundle();
        meta.putBoolean("XU_USE_LOCAL_CONFIG", true);
        meta.putString("XU_CHANNEL", "tv-store");
        // Replacing the package's meta-data changes both results at once, so they are read on each
        // call.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = meta;
        assertTrue(Util.useLocalConfig(context));
        assertEquals("tv-store", Util.getChannel(context));
        assertFalse(Util.isApkSameChannel(context, "target/resources.ap_"));
    }
}
