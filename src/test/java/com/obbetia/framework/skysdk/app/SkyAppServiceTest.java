/*
 * Robolectric tests that drive SkyAppService against Robolectric's package manager and check what
 * it answers or starts. They cover app lists and lookups, launches, install and uninstall intents,
 * APK parsing, signature comparison, size, clear and move requests, and the status of network app
 * records. Apps come from TestUtil.installApp. The installed helper returns the package manager's
 * live PackageInfo, so editing its flags or signatures changes what the service sees next. Started
 * activities are read from the shadow application queue, one per launch call.
 */
package com.obbetia.framework.skysdk.app;

import static com.brasalin.TestUtil.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.brasalin.TestUtil;
import com.obbetia.framework.skysdk.util.SkyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SkyAppServiceTest {
    /**
     * JUnit builds a new instance per test, so each test gets a fresh service bound to that test's
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final SkyAppService service = new SkyAppService(app);

    /**
     * Reduces the results to package names so assertions compare strings rather than SkyAppInfo
     * objects.
     */
    private static List<String> names(List<SkyAppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (SkyAppInfo info : apps) names.add(info.pname);
        return names;
    }

    private static PackageInfo installed(String pkg) {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg);
    }

    @Test
    public void appListsExistenceAndInfo() throws Exception {
        installApp("com.example.user", "com.example.user.Main", 4);
        installApp("com.example.system", "com.example.system.Main", 1);
        // Setting FLAG_SYSTEM on the live info is what sorts the package into the system list and
        // keeps it out of getLocalApps.
        installed("com.example.system").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;

        List<String> all = names(service.getLocalAllApps());
        assertTrue(all.toString(), all.contains("com.example.user") && all.contains("com.example.system"));
        assertEquals(all.size(), service.getObbeTiaApp().size());
        assertTrue(names(service.getInstalledApp(null)).contains("com.example.user"));
        assertEquals(Collections.singletonList("com.example.system"), names(service.getLocalSystemApps()));
        assertFalse(names(service.getLocalApps()).contains("com.example.system"));
        // The rule receives the full list and its returned list becomes the result; here only the
        // version 4 app survives.
        List<String> byRule = names(service.getAppByRule(apps -> {
            List<SkyAppInfo> kept = new ArrayList<>();
            for (SkyAppInfo info : apps) if (info.versionCode == 4) kept.add(info);
            return kept;
        }));
        assertEquals(Collections.singletonList("com.example.user"), byRule);

        assertTrue(service.getAppExist("com.example.user"));
        assertFalse(service.getAppExist("com.example.gone"));
        assertEquals(4, service.getAppInfo("com.example.user").versionCode);
        // An unknown package gives null info and false existence rather than throwing.
        assertNull(service.getAppInfo("com.example.gone"));
    }

    @Test
    public void launchesByPackageDataExtrasActionAndClass() throws Exception {
        installApp("com.example.user", "com.example.user.Main", 4);
        // Launching by package alone starts the Main activity that installApp registered.
        service.lauchApp("com.example.user");
        assertEquals("com.example.user.Main", shadowApp.getNextStartedActivity().getComponent().getClassName());

        SkyData data = new SkyData();
        data.addValue("level", 3);
        service.lauchApp("com.example.user", data);
        // A SkyData argument travels as its toString under the extra "SkyData"; a map's entries
        // become individual string extras.
        assertEquals(data.toString(), shadowApp.getNextStartedActivity().getStringExtra("SkyData"));

        service.lauchApp("com.example.user", Collections.singletonMap("mode", "two"));
        assertEquals("two", shadowApp.getNextStartedActivity().getStringExtra("mode"));

        service.startPackageWithAction("com.example.OPEN");
        assertEquals("com.example.OPEN", shadowApp.getNextStartedActivity().getAction());
        service.startPackageWithClassName("com.example.user", "com.example.user.Other");
        assertEquals("com.example.user.Other", shadowApp.getNextStartedActivity().getComponent().getClassName());
        // A null class name falls back to an intent that names only the package.
        service.startPackageWithClassName("com.example.user", null);
        assertEquals("com.example.user", shadowApp.getNextStartedActivity().getPackage());

        // Clearing the log makes index 0 the message from the failed launch, which starts no
        // activity.
        ShadowLog.clear();
        service.lauchApp("com.example.gone");
        assertNull(shadowApp.getNextStartedActivity());
        assertEquals("APP packageName is not exist", ShadowLog.getLogsForTag("SkySDK").get(0).msg);
    }

    @Test
    public void installUninstallApkInfoAndSignatures() throws Exception {
        File apk = new File("target/resources.ap_");
        // With external storage mounted the installer intent asks for
        // INSTALL_LOCATION_PREFER_EXTERNAL; with it removed, INSTALL_LOCATION_AUTO. The default -9
        // would expose a missing extra.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With false as the second argument the service starts an ACTION_VIEW installer for the
        // file URI with the APK MIME type and returns 1.
        assertEquals(1, service.installApp(apk.getPath(), false));
        Intent installer = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(SkyAppService.INSTALL_LOCATION_PREFER_EXTERNAL, installer.getIntExtra("APP_INSTALL_LOCATION", -9));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        service.installApp(apk.getPath(), false);
        assertEquals(SkyAppService.INSTALL_LOCATION_AUTO, shadowApp.getNextStartedActivity().getIntExtra("APP_INSTALL_LOCATION", -9));

        // The listener may be called off the test thread, hence the thread-safe list and the
        // waitUntil below.
        final List<String> results = new CopyOnWriteArrayList<>();
        service.setInstallListener(new SkyAppService.AppInstallListener() {
            public void OnInstallFailed(String apkPath, int errorcode) { results.add("failed " + errorcode); }
            public void OnInstallFinished(String apkPath, String packagename) { results.add("finished " + packagename); }
        });
        // With true the call still returns 1, but a missing file is reported through
        // OnInstallFailed with error code -1.
        assertEquals(1, service.installApp("/no/such.apk", true));
        TestUtil.waitUntil(() -> !results.isEmpty());
        assertEquals("failed -1", results.get(0));

        // Uninstalling with false starts the package installer's UninstallerActivity with a
        // package: URI.
        assertEquals(1, service.uninstallApp("com.example.user", false));
        Intent uninstaller = shadowApp.getNextStartedActivity();
        assertEquals("com.android.packageinstaller.UninstallerActivity", uninstaller.getComponent().getClassName());
        assertEquals(Uri.parse("package:com.example.user"), uninstaller.getData());

        // The package name comes from the archive itself and apkPath echoes the given path; a
        // missing file gives null.
        SkyAppInfo apkInfo = service.getAPKInfo(apk.getPath());
        assertEquals("com.brasalin.xysez", apkInfo.pname);
        assertEquals(apk.getPath(), apkInfo.apkPath);
        assertNull(service.getAPKInfo("/no/such.apk"));
        assertEquals(PackageInfo.INSTALL_LOCATION_UNSPECIFIED, service.getApkPreferInstallLocation(apk.getPath()));

        installApp("com.example.user", "com.example.user.Main", 4);
        Signature[] signed = {new Signature("0a0b")};
        installed("com.example.user").signatures = signed;
        // Two separately built Signature objects with the same bytes compare equal, so the
        // comparison is by content; different bytes, or the APK's own signatures, do not match.
        assertTrue(service.IsSignaturesSame(service.getSignInfobyPname("com.example.user"), new Signature[] {new Signature("0a0b")}));
        assertFalse(service.IsSignaturesSame(signed, new Signature[] {new Signature("0c0d")}));
        assertFalse(service.IsSignaturesSame(signed, service.getSignInfobyApkname(apk.getPath())));
    }

    @Test
    public void sizeCacheDataAndMoveReachTheFrameworkOrAnswerTheListener() throws Exception {
        installApp("com.example.user", "com.example.user.Main", 4);
        final List<String> answers = new ArrayList<>();
        service.getAppSize("com.example.user", new SkyAppService.PackageSizeListener() {
            public void onPackageSize(String pname, long size) { answers.add("code"); }
            public void onPackageDataSize(String pname, long size) { answers.add("data"); }
            public void onPackageCachedSize(String pname, long size) { answers.add("cache"); }
        });
        SkyAppService.PackageDataClearListener cleared = (pname, suc, msg) -> answers.add("cleared " + pname);
        // Neither clear call answers the listener here: the expected list holds no "cleared"
        // entry.
        service.deleteApplicationCacheFile("com.example.user", cleared);
        service.deleteApplicationUserData("com.example.user", cleared);
        service.movePackage("com.example.user", SkyAppService.PackageMoveLocation.EXTERNAL_MEDIA,
                (pname, loc) -> answers.add("moved " + loc));
        // Idling runs the callbacks posted to the main looper before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's package manager has the size and clear methods (it records a data clear
        // and answers no clear); movePackage(String, IPackageMoveObserver, int) is gone.
        assertEquals(List.of("moved INTERNAL_MEMORY", "code", "data", "cache"), answers);
        assertEquals(List.of("com.example.user"),
                ((ShadowApplicationPackageManager) shadowOf(app.getPackageManager())).getClearedApplicationUserDataPackages());

        // The installed location follows FLAG_EXTERNAL_STORAGE on the live info: without it
        // INTERNAL_MEMORY, with it EXTERNAL_MEDIA.
        assertEquals(SkyAppService.PackageMoveLocation.INTERNAL_MEMORY, service.getPackageInstalledLocation("com.example.user"));
        installed("com.example.user").applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        assertEquals(SkyAppService.PackageMoveLocation.EXTERNAL_MEDIA, service.getPackageInstalledLocation("com.example.user"));
        // Whether a move to external storage is allowed follows the current external storage
        // state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(service.canMovePackageToExternal("com.example.user"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(service.canMovePackageToExternal("com.example.user"));
    }

    @Test
    public void netAppsRoundTripAndStatus() throws Exception {
        SkyNetAppInfo net = new SkyNetAppInfo();
        net.appName = "Game & Co";
        net.pname = "com.example.user";
        net.versionCode = 5;
        net.iconUrl = "http://img.example/icon.png?a=1&b=2";
        net.downloadUrl = "https://dl.example/game.apk";
        net.operateMode = 2;
        SkyNetAppInfo back = new SkyNetAppInfo();
        // Values containing "&", "?" and "=" survive serialize and deserialize unchanged.
        back.deserialize(net.serialize());
        assertEquals("Game & Co", back.appName);
        assertEquals(5, back.versionCode);
        assertEquals(2, back.operateMode);
        assertEquals("http://img.example/icon.png?a=1&b=2", back.iconUrl);
        assertEquals("https://dl.example/game.apk", back.downloadUrl);
        // The copy and the original collapse into one HashSet entry, so equals and hashCode treat
        // them as the same app.
        assertEquals(1, new java.util.HashSet<>(java.util.Arrays.asList(net, back)).size());
        // The icon URL is written as "ap_icon=" followed by encodeUrl's output, URL-encoded again.
        assertTrue(net.serialize().contains("ap_icon=" + java.net.URLEncoder.encode(net.encodeUrl(net.iconUrl), "UTF-8")));

        // Status compares the record with the installed package: none gives NOINSTALLED, equal
        // version 5 gives INSTALLED, and a record version of 6 against installed 5 gives
        // NEEEDUPDATED.
        assertEquals(SkyAppService.NetAppStatus.NOINSTALLED, service.getNetAppStatus(net));
        installApp("com.example.user", "com.example.user.Main", 5);
        assertEquals(SkyAppService.NetAppStatus.INSTALLED, service.getNetAppStatus(net));
        assertTrue(service.isAppInstalledOrUpdated(net));
        net.versionCode = 6;
        assertEquals(SkyAppService.NetAppStatus.NEEEDUPDATED, service.getNetAppStatus(net));
    }
}
