/*
 * Extracts data from page HTML that a WebView hands over through the JavaScript interface method
 * getSource. In ICON mode it cuts the QR code image path out of fixed div and img markup and
 * prefixes it with a fixed host. In the other mode it reads the user_id, name, nickname, icon_url
 * and unionid attribute values. Results are stored in fields, then a message carrying a Msg
 * ordinal is posted to a handler bound to the constructing thread, which calls the QRCodeListener
 * there while the context is still referenced.
 */
package com.brasalin.wechat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.lang.ref.WeakReference;

public class HtmlWorm {

    private QRCodeListener listener;
    private BaseHandler handler;
    private enum Msg {
        ICON_DONE, ICON_ERROR, INFO_DONE, INFO_ERROR
    }
    private String qrCodeUrl, unionId, name, nickname, avatarUrl;
    private int userId;
    private final String TAG = "HtmlWorm";
    /**
     * Must be called before the page source arrives; the default mode is ICON.
     */
    public void setWormType(WormType wormType) {
        this.wormType = wormType;
    }

    private WormType wormType = WormType.ICON;
    public HtmlWorm(Context context, QRCodeListener listener) {
        this.listener = listener;
        initHandler(context);
    }

    /**
     * The no-arg Handler constructor binds to the current thread's Looper, so HtmlWorm has to be
     * built on a thread that has one. The context is held weakly so it can be collected; once it
     * is gone, messages are dropped.
     */
    private void initHandler(Context context) {
        handler = new BaseHandler(context) {
            @Override
            public void handleMessage(Message msg) {
                if (!isContextAlive()) return;
                HtmlWorm.this.dispatchMessage(msg);
            }
        };
    }

    /**
     * msg.what carries Msg.ordinal(), so values()[what] turns it back into the constant. Every
     * field read here is set before its message is sent.
     */
    private void dispatchMessage(Message msg) {
        if (listener == null) return;
        Msg[] msgValues = Msg.values();
        Msg m = msgValues[msg.what];
        switch (m) {
            case ICON_DONE:
                listener.onIconLoaded(qrCodeUrl);
                break;
            case ICON_ERROR:
                listener.onIconUrlError();
                break;
            case INFO_DONE:
                listener.onInfoLoaded(userId, unionId, name, nickname, avatarUrl);
                break;
            case INFO_ERROR:
                listener.onInfoError();
                break;
        }
    }

    protected class BaseHandler extends Handler {
        private WeakReference<Context> contextRef;

        protected BaseHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public boolean isContextAlive() {
            return contextRef.get() != null;
        }
    }

    /**
     * WebView calls this on its own background thread, which is why results go through the
     * handler. An empty string returns without sending any message, so the listener hears nothing.
     */
    @JavascriptInterface
    public void getSource(String html) {
        String s;
        int n, n1;
        s = html;

        if (s.isEmpty()) return;
        if (wormType == WormType.ICON) {
            s = "<div class=\"wrp_code\"><img class=\"qrcode lightBorder\" src=\"";
            // Example: the opening markup followed by /path?x"></div> gives sub "/path?x", which
            // is appended to the host prefix. The search for the closing marker starts after the
            // opening one, so an earlier closing marker cannot match.
            n = html.indexOf(s);
            if (n != -1) {
                n1 = html.indexOf("\"></div>", n + s.length());
                if (n1 != -1) {
                    String sub = html.substring(n + s.length(), n1);
                    qrCodeUrl = "https://open.weixin.qq.com" + sub;
                    handler.sendEmptyMessage(Msg.ICON_DONE.ordinal());
                    return;
                }
            }
            handler.sendEmptyMessage(Msg.ICON_ERROR.ordinal());
        } else {
            Log.d("html=", s);
            // Each attribute is searched from the start of the whole string, so attribute order
            // does not matter and the first occurrence wins. Example: for user_id="42", n lands on
            // the u, the value starts 9 characters later and ends at the next quote, giving 42. A
            // non-numeric value makes parseInt throw out of this method, and no message is sent.
            if ((n = html.indexOf((s = "user_id=\""))) != -1) {
                if ((n1 = html.indexOf("\"", n + s.length())) != -1) {
                    userId = Integer.parseInt(html.substring(n + s.length(), n1));
                } else {
                    n1 = -1;
                }
            } else {
                n = n1 = -1;

            }
            // Any missing attribute or closing quote sends INFO_ERROR and stops, leaving values
            // parsed earlier in their fields.
            if (n1 < 0 || n < 0) {
                handler.sendEmptyMessage(Msg.INFO_ERROR.ordinal());
                return;
            }
            // The leading space keeps "nickname=\"" from matching the name attribute.
            if ((n = html.indexOf((s = " name=\""))) != -1) {
                if ((n1 = html.indexOf("\"", n + s.length())) != -1) {
                    name = html.substring(n + s.length(), n1);
                } else {
                    n1 = -1;
                }
            } else {
                n = n1 = -1;
            }
            if (n1 < 0 || n < 0) {
                handler.sendEmptyMessage(Msg.INFO_ERROR.ordinal());
                return;
            }
            if ((n = html.indexOf((s = "nickname=\""))) != -1) {
                if ((n1 = html.indexOf("\"", n + s.length())) != -1) {
                    nickname = html.substring(n + s.length(), n1);
                } else {
                    n1 = -1;
                }
            } else {
                n = n1 = -1;

            }
            if (n1 < 0 || n < 0) {
                handler.sendEmptyMessage(Msg.INFO_ERROR.ordinal());
                return;
            }
            if ((n = html.indexOf((s = "icon_url=\""))) != -1) {
                if ((n1 = html.indexOf("\"", n + s.length())) != -1) {
                    avatarUrl = html.substring(n + s.length(), n1);
                } else {
                    n1 = -1;
                }
            } else {
                n = n1 = -1;

            }
            if (n1 < 0 || n < 0) {
                handler.sendEmptyMessage(Msg.INFO_ERROR.ordinal());
                return;
            }
            if ((n = html.indexOf((s = "unionid=\""))) != -1) {
                if ((n1 = html.indexOf("\"", n + s.length())) != -1) {
                    unionId = html.substring(n + s.length(), n1);
                } else {
                    n1 = -1;
                }
            } else {
                n = n1 = -1;

            }
            if (n1 < 0 || n < 0) {
                handler.sendEmptyMessage(Msg.INFO_ERROR.ordinal());
                return;
            } else {
                // INFO_DONE is sent only when all five values were found.
                handler.sendEmptyMessage(Msg.INFO_DONE.ordinal());
            }
        }


    }

}
