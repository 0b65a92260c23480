// Stand-in for the Coocaa billing SDK (billing is not rebuilt here). Every purchase answers
// unpaid (code 1) unless a test's own call to setPaid(true) marks purchases paid (code 0). The
// answer comes on the main thread, as the SDK gives it.
package com.coocaa.ccapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CcApi {
    private static boolean paid = false;

    public interface PurchaseCallBack {
        void pBack(int code, String msg, String tradeId, String productName, double amount,
                   String appcode, String specialType);
    }

    public CcApi(Context context) {
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void purchase(final OrderData order, final PurchaseCallBack callBack) {
        final int code = paid ? 0 : 1;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.pBack(code, code == 0 ? "paid" : "unpaid", order.tradeId, order.productName,
                        order.amount, order.appcode, order.specialType);
            }
        });
    }
}
