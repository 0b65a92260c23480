/*
 * Drives SkyMediaApi under Robolectric with an in-process command module from
 * SkyCmdProcessInstanceTest. A SkyTvService on the same connector records conflict notices. Each
 * request is judged by what the shadow application saw: the activity it started, the broadcasts it
 * sent, or, below OS 5, the request that MediaService received over IPC. Tests that need the OS 5
 * path set the static CoocaaOSTypeChecker flag themselves, and tearDown clears it, so the last
 * test runs with it off. The app-start test walks one request kind after another, and each step
 * consumes the started activity the previous step left.
 */
package com.elraro.media.api;

import static com.brasalin.TestUtil.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brasalin.TestUtil;
import com.elraro.localmedia.MainActivity;
import com.elraro.media.base.SkyMediaItem;
import com.elraro.media.base.SkyMediaItem.SkyMediaType;
import com.elraro.media.service.main.MediaService;
import com.elraro.tv.service.SkyTvService;
import com.obbetia.framework.skysdk.android.CoocaaOSTypeChecker;
import com.obbetia.framework.skysdk.ipc.SkyCmdProcessInstanceTest;
import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.obbetia.tvos.ipcservice.SkyIPCService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkyMediaApiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * getNextStartedActivity removes one start per call, so each assertion consumes exactly one
     * launch, and null means nothing was started since the last read.
     */
    private final ShadowApplication shadowApp = shadowOf(app);
    private SkyIPCService.Connector ipc;
    private SkyTvService tvService;
    private SkyMediaApi api;

    @Before
    public void setUp() throws Exception {
        // The module, the connector and the api must share one process instance, so conflicts and
        // requests sent by the api reach the services created on ipc.
        SkyCmdProcessInstanceTest.Module module = new SkyCmdProcessInstanceTest.Module();
        ipc = SkyCmdProcessInstanceTest.connect(module);
        tvService = new SkyTvService(ipc);
        api = new SkyMediaApi(module);
    }

    @After
    public void tearDown() throws Exception {
        // The flag is static, so it is reset here to keep one test's OS 5 setting out of the next.
        TestUtil.setField(CoocaaOSTypeChecker.class, "iscoocaa5_0", false);
    }

    /**
     * Builds count items whose url is the type name plus index, e.g. MOVIE with count 3 gives
     * ".../MOVIE0" to ".../MOVIE2".
     */
    private static SkyMediaItem[] items(SkyMediaType type, int count) {
        SkyMediaItem[] items = new SkyMediaItem[count];
        for (int i = 0; i < count; i++) items[i] = new SkyMediaItem(type, "http://media.example/" + type + i);
        return items;
    }

    /**
     * Players receive each item as a serialized byte array under "item" + index, and this turns it
     * back into a SkyMediaItem to read its url.
     */
    private static String url(Intent intent, int index) {
        return SkyObjectByteSerialzie.toObject(intent.getByteArrayExtra("item" + index), SkyMediaItem.class).url;
    }

    /**
     * Sets only package and class. A null class is what the detail-fallback steps below use.
     */
    private static SkyMediaApiParam appStart(String pkg, String cls) {
        SkyMediaApiParam param = new SkyMediaApiParam();
        param.setStartAppPackageName(pkg, cls);
        return param;
    }

    @Test
    public void playListsGoToTheirPlayers() throws Exception {
        TestUtil.setField(CoocaaOSTypeChecker.class, "iscoocaa5_0", true);
        // Pairs a media type name with the player class expected for it. MOVIE and LIVE go to the
        // same player.
        String[][] players = {
                {"MOVIE", "com.elraro.player.Player"}, {"LIVE", "com.elraro.player.Player"},
                {"MUSIC", "com.elraro.musicplayer.Player"}, {"IMAGE", "com.elraro.pictureplayer.activity.PlayerActivity"}};
        for (String[] player : players) {
            api.playList(items(SkyMediaType.valueOf(player[0]), 3), 1);
            Intent started = shadowApp.getNextStartedActivity();
            assertEquals(player[1], started.getComponent().getClassName());
            assertEquals(3, started.getIntExtra("size", 0));
            assertEquals(1, started.getIntExtra("startindex", 0));
            // Index 2 is the last of the three items, e.g. ".../IMAGE2" for the picture player, so
            // the whole list was serialized and not just the start index.
            assertEquals("http://media.example/" + player[0] + "2", url(started, 2));
        }
        // One conflict notice per play list, four in all, and the first is marked as coming from a
        // player.
        assertEquals(4, tvService.conflicts.size());
        assertTrue(tvService.conflicts.get(0).isPlayer);

        // Neither an empty list nor items of the NULL type start anything, as the null read below
        // shows for both calls.
        api.playList(new SkyMediaItem[0], 0);
        api.playList(items(SkyMediaType.NULL, 2), 0);
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void appsStartByActionClientActionAndPackageWithTheDetailFallback() throws Exception {
        TestUtil.setField(CoocaaOSTypeChecker.class, "iscoocaa5_0", true);
        installApp("com.example.game", "com.example.game.Main", 3);
        installApp("com.example.detail", "com.example.detail.Main", 1);

        SkyMediaApiParam byAction = new SkyMediaApiParam();
        byAction.setStartAppIntentAction("com.example.OPEN");
        api.startMedia(byAction);
        // Starting by intent action also broadcasts an "appMsg" bundle typed "APP" and a conflict
        // notice that is not marked as a player.
        assertEquals("com.example.OPEN", shadowApp.getNextStartedActivity().getAction());
        Bundle announced = shadowApp.getBroadcastIntents().get(0).getBundleExtra("appMsg");
        assertEquals("APP", announced.getString("type"));
        assertFalse(tvService.conflicts.get(0).isPlayer);

        SkyMediaApiParam apk = new SkyMediaApiParam();
        // The "apk" target launches the installed package's main activity, here
        // com.example.game.Main.
        apk.setStartAppSkyAction("{\"target\":\"apk\",\"data\":\"com.example.game\"}");
        api.startMedia(apk);
        assertEquals("com.example.game.Main", shadowApp.getNextStartedActivity().getComponent().getClassName());

        SkyMediaApiParam activity = new SkyMediaApiParam();
        activity.setCallerPkgName("com.example.caller");
        // The "extra" value is itself a JSON string. Its keys become string extras, so "id"
        // arrives as "7", and the caller package is added as "pkgName".
        activity.setStartAppSkyAction("{\"target\":\"playerActivity\",\"data\":\"com.example.game\","
                + "\"component\":\"com.example.game.Play\",\"extra\":\"{\\\"id\\\":\\\"7\\\"}\"}");
        api.startMedia(activity);
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals("com.example.game.Play", started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("id"));
        assertEquals("com.example.caller", started.getStringExtra("pkgName"));

        SkyMediaApiParam missingPlayer = new SkyMediaApiParam();
        // Without a component, a "playerActivity" for a package that is not installed starts
        // nothing.
        missingPlayer.setStartAppSkyAction("{\"target\":\"playerActivity\",\"data\":\"com.example.gone\"}");
        api.startMedia(missingPlayer);
        assertNull(shadowApp.getNextStartedActivity());

        SkyMediaApiParam broadcast = new SkyMediaApiParam();
        broadcast.setStartAppSkyAction("{\"target\":\"playerBroadcast\",\"data\":\"com.example.PLAY\",\"extra\":\"{}\"}");
        api.startMedia(broadcast);
        assertNull(shadowApp.getNextStartedActivity());
        List<Intent> broadcasts = shadowApp.getBroadcastIntents();
        // The action is checked one before the last broadcast, because another broadcast follows
        // it in this call.
        assertEquals("com.example.PLAY", broadcasts.get(broadcasts.size() - 2).getAction());

        api.startMedia(appStart("com.example.game", "com.example.game.Other"));
        assertEquals("com.example.game.Other", shadowApp.getNextStartedActivity().getComponent().getClassName());

        SkyMediaApiParam older = appStart("com.example.game", null);
        // With no class given, the detail target is started instead of the package, and its map
        // entries become extras ("id" = "9").
        older.setStartAppDetail("com.example.detail", "com.example.detail.Page", Collections.singletonMap("id", "9"), "5");
        api.startMedia(older);
        started = shadowApp.getNextStartedActivity();
        assertEquals("com.example.detail.Page", started.getComponent().getClassName());
        assertEquals("9", started.getStringExtra("id"));

        SkyMediaApiParam missing = appStart("com.example.gone", null);
        // For a package that is not installed, a detail with only a package name launches that
        // package.
        missing.setStartAppDetail("com.example.detail", null, null, null);
        api.startMedia(missing);
        assertEquals("com.example.detail", shadowApp.getNextStartedActivity().getComponent().getPackageName());

        // Without a detail, a missing package starts nothing, whether or not a class is named.
        api.startMedia(appStart("com.example.gone", null));
        api.startMedia(appStart("com.example.gone", "com.example.gone.Main"));
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void aContextSetOnTheApiServesItsStartNotice() throws Exception {
        TestUtil.setField(CoocaaOSTypeChecker.class, "iscoocaa5_0", true);
        // Clearing both statics leaves setContext as the only source of a context. The
        // "appStartMsg" broadcast seen on app shows that the notice is sent through it.
        TestUtil.setField(SkyContext.class, "context", null);
        TestUtil.setField(SkyApplication.class, "cmdBaseProcess", null);
        SkyMediaApi own = new SkyMediaApi(new SkyCmdProcessInstanceTest.Module());
        own.setContext(app);
        SkyMediaApiParam byAction = new SkyMediaApiParam();
        byAction.setStartAppIntentAction("com.example.OPEN");
        own.startMedia(byAction);
        assertEquals("com.example.OPEN", shadowApp.getNextStartedActivity().getAction());
        assertEquals("appStartMsg", shadowApp.getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void launchIntentsCarryDataExtrasAndFlags() throws Exception {
        installApp("com.example.game", "com.example.game.Main", 3);
        SkyMediaApiParam param = appStart("com.example.game", null);
        param.setStartAppData("game://level/2");
        param.setStartAppExtra(Collections.singletonMap("mode", "two"), Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // buildLaunchIntent returns the intent without starting it. The flag is off in this test,
        // and the intent is read directly.
        Intent intent = api.buildLaunchIntent(app, param);
        assertEquals("com.example.game.Main", intent.getComponent().getClassName());
        assertEquals(Uri.parse("game://level/2"), intent.getData());
        assertEquals("two", intent.getStringExtra("mode"));
        // The requested CLEAR_TOP flag is ORed with NEW_TASK, not used in place of it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());

        SkyMediaApiParam voole = new SkyMediaApiParam();
        // The com.voole.webepg package is redirected to JumpActivity: "mid" from the extra is
        // copied to "id", and "company" is set to "voole".
        voole.setStartAppSkyAction("{\"target\":\"playerActivity\",\"data\":\"com.voole.webepg\",\"extra\":\"{\\\"mid\\\":\\\"42\\\"}\"}");
        intent = api.buildLaunchIntent(app, voole);
        assertEquals("com.elraro.movieplatform.JumpActivity", intent.getComponent().getClassName());
        assertEquals("42", intent.getStringExtra("id"));
        assertEquals("voole", intent.getStringExtra("company"));

        SkyMediaApiParam command = new SkyMediaApiParam();
        command.setStartAppSkyAction("{\"target\":\"command\",\"data\":\"x\"}");
        // The "command" target and an unrecognised target both yield no intent.
        assertNull(api.buildLaunchIntent(app, command));

        SkyMediaApiParam unknown = new SkyMediaApiParam();
        unknown.setStartAppSkyAction("{\"target\":\"nothing\",\"data\":\"x\"}");
        assertNull(api.buildLaunchIntent(app, unknown));

        SkyMediaApiParam bare = new SkyMediaApiParam();
        bare.setCallerPkgName("com.example.caller");
        bare.setStartAppSkyAction("{\"target\":\"playerBroadcast\",\"data\":\"com.example.PLAY\"}");
        // "playerBroadcast" also yields null, but the broadcast is sent at once and carries the
        // caller package as "pkgName".
        assertNull(api.buildLaunchIntent(app, bare));
        Intent sent = shadowApp.getBroadcastIntents().get(0);
        assertEquals("com.example.PLAY", sent.getAction());
        assertEquals("com.example.caller", sent.getStringExtra("pkgName"));
    }

    @Test
    public void belowOs5TheMediaServiceAndLocalMediaAreAskedThroughIpc() throws Exception {
        // With the OS 5 flag off, playList starts no activity and sends MediaService a
        // SkyMediaApiParam holding the type, the start index and the whole list.
        MediaService mediaService = new MediaService(ipc);
        api.playList(items(SkyMediaType.MUSIC, 2), 1);
        assertNull(shadowApp.getNextStartedActivity());
        SkyMediaApiParam request = mediaService.requests.get(0);
        assertEquals(SkyMediaType.MUSIC, request.getType());
        assertEquals(1, request.getPlayat());
        assertEquals("http://media.example/MUSIC1", request.getPlaylist()[1].url);

        // isLocalMediaRunning only turns true once a MainActivity exists on the same connector.
        assertFalse(api.isLocalMediaRunning());
        new MainActivity(ipc);
        assertTrue(api.isLocalMediaRunning());

        // While the 4K picture player is not installed, nothing starts. After it is installed,
        // even a null list launches it with size 0.
        SkyMediaApi.startPictureViewer(app, items(SkyMediaType.IMAGE, 2), 1);
        assertNull(shadowApp.getNextStartedActivity());
        installApp("com.elraro.pictureplayer4K", "com.elraro.pictureplayer4K.activity.PlayerActivity", 1);
        SkyMediaApi.startPictureViewer(app, null, 0);
        assertEquals(0, shadowApp.getNextStartedActivity().getIntExtra("size", -1));
        SkyMediaApi.startPictureViewer(app, items(SkyMediaType.IMAGE, 2), 1);
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals("com.elraro.pictureplayer4K.activity.PlayerActivity", started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("size", 0));
        assertEquals("http://media.example/IMAGE0", url(started, 0));
    }
}
