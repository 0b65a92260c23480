/*
 * Gates the app behind a one-time purchase. At start it checks a stored "bought" flag and, when it
 * is set, goes straight to IdentificationActivity; otherwise it builds a full-screen layout with a
 * loading animation and loads a login page in an off-screen WebView. Page source is injected into
 * HtmlWorm, which is given this activity as its listener, to get either a QR image URL (downloaded
 * and shown) or the scanned user's info. With a user id it queries purchase state and, if not
 * bought, fetches an order and starts payment through CcApi. Success on either path stores the
 * flag and hands off once, while failures show a retry button or schedule delayed re-queries.
 */
package com.brasalin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivotia.activity.simulator.BaseActivity;
import com.coocaa.ccapi.CcApi;
import com.coocaa.ccapi.OrderData;
import com.brasalin.api.API;
import com.brasalin.api.AmountUtils;
import com.gallero.util.XuResUtil;
import com.brasalin.api.Util;
import com.brasalin.wechat.HtmlWorm;
import com.brasalin.wechat.ImageLoader;
import com.brasalin.wechat.ImageLoaderListener;
import com.brasalin.wechat.QRCodeListener;
import com.brasalin.wechat.WormType;
import com.brasalin.wechat.dialog.WaitDialog;
import com.brasalin.wechat.queryorder.OrderInfo;
import com.brasalin.wechat.queryorder.QueryOrder;
import com.brasalin.wechat.queryuserstate.QueryUserState;
import com.brasalin.xysez.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

/**
 * Acts as its own listener for clicks, image loading, QR/info extraction, order and user-state
 * results, so all of them land on this instance and share its flag fields.
 */
public class LoadingActivity extends BaseActivity implements View.OnClickListener, ImageLoaderListener, QRCodeListener, QueryOrder.QueryOrderListener, QueryUserState.QueryStateListener {
    private Context context;
    /**
     * Set by onInfoLoaded and passed to both the user-state and order queries; stays -1 until user
     * info has arrived.
     */
    public int userId = -1; // 用户唯一id
    WaitDialog waitDialog;

    private RelativeLayout rootLayout;
    private ImageView backgroundView;
    private Bitmap backgroundBitmap; // 背景
    private TextView textView;

    private WebView webView;
    private ImageView qrcodeView; // 二维码图片
    private Bitmap qrcodeBitmap = null;
    private RelativeLayout qrcodeContainer; // 二维码容器
    private String logTag = "LoadingActivity"; // log TAG
    /**
     * Lets the loading AnimationDrawable be stopped only once, whether the image or an error
     * arrives first.
     */
    private boolean animating = true; // 动画播放标志
    private int userStateRetries = 0; //请求用户信息重试次数
    private int orderRetries = 0; //请求订单信息重试次数

    /**
     * Written by onPageStarted and read by onProgressChanged to pick what to extract; empty until
     * the first page starts.
     */
    private String currentUrl = ""; // 地址变化url
    /**
     * Stops a second download when progress callbacks inject the script several times for one
     * page; cleared by reloadQrCode.
     */
    private boolean iconRequested = false; // 是否已经请求了二维码图片

    // >> 重试
    private Button retryButton; // 重试的按钮
    private boolean retryShown = false; // 重试按钮是否已经显示
    // << 重试

    private CcApi ccApi;
    private HtmlWorm htmlWorm;
    private OrderInfo orderInfo; //订单信息
    /**
     * Never cleared, so ccApi.purchase runs at most once per activity instance.
     */
    private boolean purchaseStarted = false; //是否已经开始购买流程
    /**
     * Guards goToIdentification, which both the state query and the purchase callback can reach.
     */
    private boolean activityLaunched = false; //Activity是否已经启动
    /**
     * Returns the stored purchase flag through Util rather than any session state.
     */
    public boolean isLoggedIn() {
        return Util.isUserBought(context);
    }
    /**
     * Scaled pixel size of the QR view, reused as the download target size so the bitmap matches
     * the view.
     */
    private int qrcodeSize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title and full-screen requests come before super.onCreate and setContentView
        // because window features must be requested before content is added.
        Window window = getWindow();
        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去除状态栏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        context = this;

        UMConfigure.init(this,  "", "", UMConfigure.DEVICE_TYPE_BOX, "");
        reportOpenApp(this);
        waitDialog = new WaitDialog(this);
        ccApi = new CcApi(this);

        // Called before checkLoginState, whose layout path sizes every view through
        // Util.scaleValue.
        Util.initDisplay(this);
        checkLoginState();
    }

    /**
     * Sends an "open_app" analytics event tagged with this app's package name.
     */
    public static void reportOpenApp(Context context) {
        HashMap<String, String> openAppMap = new HashMap<>();
        String appPackageName = context.getPackageName();
        openAppMap.put("packageName", appPackageName);
        MobclickAgent.onEvent(context, "open_app", openAppMap);
    }


    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * 检查登录状态
     */
    private void checkLoginState() {
        // When the flag is set, no layout or WebView is built and the activity finishes right
        // after launching the next screen.
        if (isLoggedIn()) {
            startActivity(new Intent(LoadingActivity.this, IdentificationActivity.class));
            finish();
        } else {
            buildLayout();
        }
    }

    private void buildLayout() {
        // 根Layout
        rootLayout = new RelativeLayout(context);

        // 背景
        backgroundView = new ImageView(context);
        backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_bg);
        backgroundView.setImageBitmap(backgroundBitmap);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(backgroundView, lp);

        // 二维码容器
        qrcodeContainer = new RelativeLayout(context);

        // 二维码
        qrcodeView = new ImageView(context);
        qrcodeView.setFocusable(false);
        qrcodeView.setFocusableInTouchMode(false);
        qrcodeView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The container below gets the same square, so the image fills it and the retry button,
        // aligned to its bottom, overlaps the lower part of the code.
        qrcodeSize = Util.scaleValue(148);
        lp = new RelativeLayout.LayoutParams(qrcodeSize, qrcodeSize);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        qrcodeContainer.addView(qrcodeView, lp);

        // 重新尝试的按钮
        retryButton = new Button(this);
        retryButton.setText("重试");
        retryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.scaleValue(24));
        retryButton.setBackgroundResource(XuResUtil.getDrawableId(context, "click_retry"));
        lp = new RelativeLayout.LayoutParams(Util.scaleValue(174), Util.scaleValue(60));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        qrcodeContainer.addView(retryButton, lp);
        retryButton.setFocusable(true);
        retryButton.setFocusableInTouchMode(true);
        retryButton.setOnClickListener(this);
        // Hidden until onIconUrlError shows it.
        retryButton.setVisibility(View.GONE);

        lp = new RelativeLayout.LayoutParams(qrcodeSize, qrcodeSize);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Places the QR square at a fixed scaled distance from the top of the background, centred
        // horizontally.
        lp.topMargin = Util.scaleValue(612);
        rootLayout.addView(qrcodeContainer, lp);

        setContentView(rootLayout);

        // Started after setContentView; the cast expects this drawable to be an AnimationDrawable,
        // and onIconUrlError, onImageLoaded and reloadQrCode cast the same background.
        qrcodeView.setBackgroundResource(XuResUtil.getDrawableId(context, "anim_qrcode_loading"));
        ((AnimationDrawable)qrcodeView.getBackground()).start();

        setupWebView();
    }

    private void setupWebView() {
        // webview
        webView = new WebView(context);
        // JavaScript is needed for the injected call into the "java_obj" interface registered
        // below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        htmlWorm = new HtmlWorm(context, this);
        // Exposes HtmlWorm to page script as window.java_obj; the progress handler calls its
        // getSource with the page HTML.
        webView.addJavascriptInterface(htmlWorm, "java_obj");

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        //处理html,获得二维码地址和登录接口返回
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d(logTag, "url: " + currentUrl);
                // Progress can arrive before onPageStarted has recorded a URL, and nothing is
                // extracted then.
                if (currentUrl.isEmpty()) {
                    return;
                }

                // QR-host pages are read for the image URL. A URL containing "login_cbk" after
                // position 0 is the login callback and is read for user info. Other pages are
                // ignored. The mode is set before the script runs so HtmlWorm knows how to parse
                // the source.
                if (currentUrl.startsWith("http://open.weixin.qq.com")) {
                    htmlWorm.setWormType(WormType.ICON);
                } else if (currentUrl.indexOf("login_cbk") > 0) {
                    Log.d(logTag, "WormType.INFO");
                    htmlWorm.setWormType(WormType.INFO);
                } else {
                    return;
                }
                // Wraps the html element's inner HTML in a head tag and passes it to getSource;
                // this repeats on every progress step of a matching page.
                view.loadUrl("javascript:window.java_obj.getSource('<head>'+document" +
                        ".getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.d(logTag, "onReceivedError");
                // Any resource error, not only the main page, switches the QR area to the error
                // image and shows retry.
                onIconUrlError();
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentUrl = url;
                super.onPageStarted(view, url, favicon);
            }
        });

        webView.loadUrl("http://203.0.113.10/api/vswxjj_syg/yz_wx_login.php"); //登录获取用户信息界面
    }

    @Override
    public void onIconLoaded(String url) {
        Log.i(logTag, "onIconUrlDone...");
        if (!iconRequested) {
            // The flag is set right after the request, so later reports for the same page are
            // ignored.
            ImageLoader.getInstance(context).loadImage(url, qrcodeSize, qrcodeSize, this);
            iconRequested = true;
        }
    }

    @Override
    public void onIconUrlError() {
        Log.i(logTag, "onIconUrlError...");
        // Stops the animation only if it is still running, then swaps the background to the error
        // image.
        if (animating) {
            ((AnimationDrawable)qrcodeView.getBackground()).stop();
            animating = false;
        }
        qrcodeView.setBackgroundResource(XuResUtil.getDrawableId(context, "qrcode_load_error"));

        if (!retryShown) {
            retryButton.setVisibility(View.VISIBLE);
            retryButton.requestFocus();
            retryShown = true;
        }
    }

    /**
     * 重新刷新二维码内容
     */
    private void reloadQrCode() {
        // Restores the loading state and clears iconRequested so the reloaded page can request the
        // image again; onClick resets retryShown afterwards.
        retryButton.setVisibility(View.GONE);
        qrcodeView.setBackgroundResource(XuResUtil.getDrawableId(context, "anim_qrcode_loading"));
        ((AnimationDrawable)qrcodeView.getBackground()).start();
        animating = true;
        iconRequested = false;

        if (webView != null) {
            webView.loadUrl("http://203.0.113.10/api/vswxjj_syg/yz_wx_login.php");
        }
    }

    @Override
    public void onInfoLoaded(int id, String unionId, String name, String nickname, String iconUrl) {
        Log.d(logTag, "ID:" + id + " UnionID:" + unionId + " Name:" + name + " Nickname:" + nickname + " IconUrl:" + iconUrl);
        // Stored in API.userId as well as locally; the local copy feeds queryUserState and
        // queryOrder.
        API.userId = id;
        userId = id;
        queryUserState();
        // Shown after the query starts; it is dismissed when a purchase is found or an order is
        // loaded.
        waitDialog.show();
        waitDialog.setMessage("正在查询用户数据");
    }

    @Override
    public void onInfoError() {
        Log.i(logTag, "onLoginError");
    }

    /**
     * 检查用户是否已经购买
     */
    public void queryUserState() {
        new QueryUserState(this).queryBuyState(userId);
    }

    /**
     * 获取订单信息，如订单号，价格等
     */
    public void queryOrder() {
        new QueryOrder(this).queryOrder(userId);
    }

    /**
     * 二维码下载完成
     *
     * @param bitmap 二维码图像
     * @param url    图像地址
     */
    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        // A null bitmap is handled like a failed URL, so the error image and retry button appear.
        if (bitmap == null) {
            onIconUrlError();
            return;
        }
        qrcodeBitmap = bitmap;
        if (animating) {
            ((AnimationDrawable) qrcodeView.getBackground()).stop();
            animating = false;
        }
        qrcodeView.setImageBitmap(bitmap);
    }

    /**
     * 用户状态查询完成，此接口返回用户的购买状态
     *
     * @param state 购买状态
     */
    @Override
    public void onStateReceived(int state) {
        // Only state 1 counts as bought. Any other value clears the flag and fetches an order,
        // keeping the dialog open with a new message.
        if (state == 1) {
            // 已经购买状态
            waitDialog.dismiss();
            // 保存购买信息
            Util.setUserBought(context, true);
            goToIdentification();
        } else {
            // 未购买状态
            Util.setUserBought(context, false);
            if (waitDialog != null) {
                waitDialog.setMessage("正在获取订单信息");
            }
            queryOrder();
        }
    }

    /**
     * 查询用户是否已购买失败，调用重试接口
     */
    @Override
    public void onQueryFailed() {
        // The check comes before the increment. Failures seen at counts 0 to 4 each schedule a
        // retry 5 s later, so there are up to five retries. The sixth failure toasts, resets the
        // count to 0 and then increments it to 1, so a later failure retries again.
        if (userStateRetries < 5) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryUserState();
                }
            }, 5000);
        } else {
            userStateRetries = 0;
            Toast.makeText(context, "查询用户信息失败", Toast.LENGTH_SHORT).show();
        }
        userStateRetries++;
    }

    /**
     * 获取订单信息成功
     */
    @Override
    public void onOrderLoaded(OrderInfo orderInfo) {
        // Kept for startPayment, which reads its number and price.
        Log.i(logTag, orderInfo.toString());
        this.orderInfo = orderInfo;

        waitDialog.dismiss();
        startPayment();
    }

    /**
     * 获取订单信息失败，调用重试接口
     */
    @Override
    public void onOrderFailed() {
        // Same delayed retry as onQueryFailed, but this counter is never reset, so after five
        // retries every further failure only shows the toast.
        if (orderRetries < 5) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryOrder();
                }
            }, 5000);
        } else {
            Toast.makeText(context, "获取订单信息失败", Toast.LENGTH_SHORT).show();
        }
        orderRetries++;
    }

    private void startPayment() {
        Log.i(logTag, "调起支付");
        OrderData orderData = new OrderData();

        orderData.setappcode(API.appCode); //设置应用编码
        orderData.setProductName("一次性付费畅玩游戏"); //设置商品名，尽量与商品保持一致
        orderData.setProductType("虚拟"); //设置商品类型
        // The notify URL ends with API.gameId and is passed as JSON in the order's special type.
        String tempStr = "{\"notify_url\":\"http://game.example/api/buy_game/" + API.gameId + "\"}";
        orderData.setSpecialType(tempStr);
        // The server's order number is used as the trade id.
        orderData.setTradeId(orderInfo.getNum()); //设置商户订单号，要保证唯一
        double price;
        // Any exception from AmountUtils conversion or from parsing falls back to a price of 3
        // yuan.
        try {
            String priceStr = AmountUtils.convertAmount(orderInfo.getPrice());
            price = Double.parseDouble(priceStr); //设置计费点金额，单位：元
        }
        catch (Exception e) {
            e.printStackTrace();
            price = 3;
        }

        orderData.setamount(price);

        CcApi.PurchaseCallBack callback = new CcApi.PurchaseCallBack() {
            @Override
            public void pBack(int i, String s, String s1, String s2, double v, String s3, String s4) {
                // Code 0 stores the bought flag and hands off. Code 1 toasts a failure and clears
                // the flag. Any other code only toasts an error, leaving the flag unchanged and
                // this screen open.
                if (i == 0) {
                    // 保存购买信息
                    Util.setUserBought(context, true);
                    goToIdentification();
                } else if (i == 1) {
                    Toast.makeText(context, "支付失败!", Toast.LENGTH_LONG).show();
                    // 保存购买信息
                    Util.setUserBought(context, false);
                    Log.i(logTag, "pay fail");
                } else {
                    Log.i(logTag, "pay error");
                    Toast.makeText(context, "支付异常,请联系客服", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // A repeated call still builds the order but sends nothing.
        if (!purchaseStarted) {
            purchaseStarted = true;
            ccApi.purchase(orderData, callback);
        }
    }

    /**
     * 跳转到IdentificationActivity
     */
    private void goToIdentification() {
        // Runs at most once: it starts the next screen, recycles bitmaps, then finishes.
        if (!activityLaunched) {
            startActivity(new Intent(LoadingActivity.this, IdentificationActivity.class));
            activityLaunched = true;

            recycleBitmaps();

            finish();
            System.gc();
        }
    }

    /**
     * 回收图片
     */
    private void recycleBitmaps() {
        // Each bitmap is recycled only when both it and its view exist, and then the view's image
        // is cleared so it no longer references the recycled bitmap.
        if (backgroundBitmap != null && backgroundView != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
            backgroundView.setImageBitmap(null);
        }
        if (qrcodeBitmap != null && qrcodeView != null) {
            qrcodeBitmap.recycle();
            qrcodeBitmap = null;
            qrcodeView.setImageBitmap(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == retryButton) {
            // Without a network only a toast is shown, and the button stays visible.
            if (Util.isNetworkAvailable(context)) {
                reloadQrCode();
                // Reset after the reload so the next error can show the button again.
                retryShown = false;
            } else {
                Toast.makeText(context, "网络异常，请检查网络连接后重试！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
