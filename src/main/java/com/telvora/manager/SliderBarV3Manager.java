/*
 * Lazily creates one pay-page manager for /page/pay. The page loads with the current order's
 * subject and amount from NutPayManager and reports the order it creates. When it chooses a pay
 * type, its values fill PayInfo's static fields and the pay link opens in another app.
 */
package com.telvora.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.telvora.entity.OrderInfo;
import com.telvora.entity.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay page of GamePayActivityV3: the page creates the order and picks the pay type.
 */
public class SliderBarV3Manager extends SliderBarManager {
    /**
     * Only ever set to true here, never reset: isCreateOrder after createOrder, isToPay and
     * isOrdering after toPay.
     */
    public boolean isOrdering, isToPay, isCreateOrder;
    private static SliderBarV3Manager instance;

    private SliderBarV3Manager() {
        super("/page/pay");
    }

    public static SliderBarV3Manager getInstance(Context context) {
        if (instance == null) instance = new SliderBarV3Manager();
        if (context != null) instance.context = context;
        return instance;
    }

    @Override
    protected void addQuery(Uri.Builder builder) {
        // NutPayManager's order info must be set before show, since it is read here without a null
        // check.
        OrderInfo orderInfo = NutPayManager.getInstance().getOrderInfo();
        builder.appendQueryParameter("subject", orderInfo.getOrderSubject())
                .appendQueryParameter("amount", orderInfo.getAmount());
    }

    @Override
    protected JsInterface createJsInterface() {
        return new PayJsInterface();
    }

    public class PayJsInterface extends JsInterface {
        /** The page created the order. */
        @JavascriptInterface
        public void createOrder(final String orderId) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isCreateOrder = true;
                    // Stored on the shared NutPayManager, where later code can read the created
                    // order's id.
                    NutPayManager.getInstance().orderId = orderId;
                }
            });
        }

        /** The page chose a pay type: its values and the pay link, opened outside. */
        @JavascriptInterface
        public void toPay(String json) {
            try {
                // Parsed on the calling WebView thread; malformed JSON is only logged, leaving
                // PayInfo and the flags unchanged.
                final JSONObject pay = new JSONObject(json);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // optString gives an empty string for any key the page left out, so
                        // PayInfo fields set here are never null.
                        PayInfo.payTypeId = pay.optString("payTypeId");
                        PayInfo.goodsPrice = pay.optString("goodsPrice");
                        PayInfo.discountRate = pay.optString("discountRate");
                        PayInfo.payPrice = pay.optString("payPrice");
                        PayInfo.voucherCode = pay.optString("voucherCode");
                        PayInfo.voucherAmount = pay.optString("voucherAmount");
                        PayInfo.goodsName = pay.optString("goodsName");
                        isToPay = true;
                        isOrdering = true;
                        // ACTION_VIEW lets the system pick the app that handles the pay link.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pay.optString("payUrl"))));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
