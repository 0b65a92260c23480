package com.brasalin;

import static com.brasalin.TestUtil.field;
import static com.brasalin.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.brasalin.api.API;
import com.brasalin.api.Util;
import com.brasalin.server.PurchaseServer;
import com.brasalin.wechat.HtmlWorm;
import com.brasalin.wechat.ImageLoader;
import com.coocaa.ccapi.CcApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;

import okhttp3.internal.DiskLruCache;
import okhttp3.internal.io.FileSystem;
import okio.BufferedSink;
import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class PurchaseGateTest {
    private static final String USER_PAGE = "<head><div user_id=\"77\" name=\"n\" nickname=\"nick\" icon_url=\"http://i/1.png\" unionid=\"u77\"></div></head>";
    private final Context context = RuntimeEnvironment.getApplication();
    private PurchaseServer server;

    @Before
    public void startServer() throws Exception {
        server = new PurchaseServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
        CcApi.setPaid(false);
    }

    private LoadingActivity openGate() {
        IdentificationActivity gate = Robolectric.buildActivity(IdentificationActivity.class).setup().get();
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(gate.isFinishing());
        return Robolectric.buildActivity(LoadingActivity.class, next).setup().get();
    }

    /** Does the WebView's part: the page starts, loads, and its script hands the HTML to java_obj. */
    static void servePage(WebView webView, String url, String html) {
        ShadowWebView shadow = shadowOf(webView);
        shadow.getWebViewClient().onPageStarted(webView, url, null);
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        ((HtmlWorm) shadow.getJavascriptInterface("java_obj")).getSource(html);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean startedIdentification(LoadingActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(IdentificationActivity.class.getName());
    }

    @Test
    public void notBoughtShowsQrCodeFromLoginPageAndRetriesOnError() throws Exception {
        String qrUrl = "https://open.weixin.qq.com/connect/qrcode/abc";
        seedImageCache(qrUrl);
        LoadingActivity activity = openGate();
        ImageView qrcodeView = field(activity, "qrcodeView");
        ImageView background = field(activity, "backgroundView");
        assertTrue(background.getDrawable() instanceof BitmapDrawable);
        assertTrue(((AnimationDrawable) qrcodeView.getBackground()).isRunning());
        WebView webView = field(activity, "webView");
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/yz_wx_login.php"));

        servePage(webView, "http://open.weixin.qq.com/connect/qrconnect",
                "<head><div class=\"wrp_code\"><img class=\"qrcode lightBorder\" src=\"/connect/qrcode/abc\"></div></head>");
        waitUntil(() -> qrcodeView.getDrawable() != null);
        assertFalse(((AnimationDrawable) activity.getResources().getDrawable(
                com.gallero.util.XuResUtil.getDrawableId(activity, "anim_qrcode_loading"))).isRunning());

        activity.onIconUrlError();
        Button retry = field(activity, "retryButton");
        assertEquals(View.VISIBLE, retry.getVisibility());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        retry.performClick();
        assertEquals("网络异常，请检查网络连接后重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, retry.getVisibility());
        shadowOf(cm).setDefaultNetworkActive(true);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/yz_wx_login.php"));
        assertTrue((Boolean) field(activity, "animating"));
        servePage(webView, "http://open.weixin.qq.com/connect/qrconnect",
                "<head><div class=\"wrp_code\"><img class=\"qrcode lightBorder\" src=\"/connect/qrcode/abc\"></div></head>");
        waitUntil(() -> !(Boolean) field(activity, "animating"));
    }

    @Test
    public void pageWithoutQrImageShowsRetryAndUserPageWithoutUnionIdIsAnInfoError() throws Exception {
        LoadingActivity activity = openGate();
        WebView webView = field(activity, "webView");
        servePage(webView, "http://open.weixin.qq.com/connect/qrconnect", "<head><div class=\"wrp_code\"></div></head>");
        assertFalse((Boolean) field(activity, "animating"));
        assertEquals(View.VISIBLE, ((Button) field(activity, "retryButton")).getVisibility());

        servePage(webView, "http://game.example/login_cbk", USER_PAGE.replace(" unionid=\"u77\"", ""));
        assertTrue(TestUtil.logged("LoadingActivity", "onLoginError"::equals));
    }

    /** Puts the QR image in ImageLoader's disk cache, since the sign-in host is not reachable here. */
    private void seedImageCache(String url) throws Exception {
        TestUtil.setField(ImageLoader.class, "instance", null);
        DiskLruCache cache = DiskLruCache.create(FileSystem.SYSTEM, new File(context.getCacheDir(), "thumbImg"),
                Util.getVersionCode(context), 1, 1 << 20);
        String key = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes())));
        DiskLruCache.Editor editor = cache.edit(key);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        BufferedSink sink = Okio.buffer(editor.newSink(0));
        sink.write(png.toByteArray());
        sink.close();
        editor.commit();
        cache.close();
    }

    @Test
    public void signedInUserWhoBoughtBeforeIsLetIn() throws Exception {
        server.markPaid(77, API.gameId);
        LoadingActivity activity = openGate();
        servePage(field(activity, "webView"), "http://game.example/login_cbk?code=1", USER_PAGE);
        assertEquals(77, API.userId);
        waitUntil(() -> startedIdentification(activity));
        assertTrue(Util.isUserBought(activity));
    }

    @Test
    public void unboughtUserGetsOrderAndPaysThroughBilling() throws Exception {
        LoadingActivity activity = openGate();
        servePage(field(activity, "webView"), "http://game.example/login_cbk?code=1", USER_PAGE);
        waitUntil(() -> "支付失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Util.isUserBought(activity));
        assertTrue(TestUtil.logged("LoadingActivity", msg -> msg.startsWith("OrderInfo{num=" + API.gameId + "-77-")));

        CcApi.setPaid(true);
        LoadingActivity again = openGate();
        servePage(field(again, "webView"), "http://game.example/login_cbk?code=1", USER_PAGE);
        waitUntil(() -> startedIdentification(again));
        assertTrue(Util.isUserBought(again));
    }

    @Test
    public void failedStateQueriesRetryFiveTimesThenToast() throws Exception {
        server.stop();
        LoadingActivity activity = openGate();
        servePage(field(activity, "webView"), "http://game.example/login_cbk?code=1", USER_PAGE);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return "查询用户信息失败".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(1, (int) (Integer) field(activity, "userStateRetries"));
        server.start();
    }

    @Test
    public void boughtGamePassesBothScreensAtOnce() {
        Util.setUserBought(context, true);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertTrue(startedIdentification(loading));
        assertTrue(loading.isFinishing());
        IdentificationActivity game = Robolectric.buildActivity(IdentificationActivity.class).setup().get();
        assertFalse(game.isFinishing());
        assertNotNull(shadowOf(game).getContentView());
        assertSame(null, shadowOf(game).getNextStartedActivity());
    }
}
