/*
 * Holds the current payment for the whole process: the order info the pay page is built from, the
 * order id the page reports, and a server query for whether an order is paid. The query posts a
 * form to the host and turns the JSON reply into one callback on the caller's QGCallBack.
 */
package com.telvora.manager;

import android.app.Activity;

import com.telvora.callback.QGCallBack;
import com.telvora.constant.Constant;
import com.telvora.entity.OrderInfo;
import com.telvora.net.HttpRequest;
import com.telvora.net.QGParameter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order being paid and the server's word on whether it is paid.
 */
public class NutPayManager {
    /**
     * Created eagerly, so every getInstance call shares this one object and its fields.
     */
    private static final NutPayManager instance = new NutPayManager();
    /** The order the pay page created for the current payment. */
    public String orderId;
    private OrderInfo orderInfo;

    public static NutPayManager getInstance() {
        return instance;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    /** Asks the server for the order's state: paid gives onSuccess, anything else onFailed. */
    public void callPaySuccess(Activity activity, String orderId, String amount, final QGCallBack callBack) {
        // A reply like {"paid":false} reaches onFailed with the not-paid message. A body that is
        // not JSON, or has no paid value readable as a boolean, reaches onFailed with the parse
        // message.
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String bean) {
                try {
                    if (new JSONObject(bean).getBoolean("paid")) {
                        callBack.onSuccess();
                    } else {
                        callBack.onFailed("订单未支付");
                    }
                } catch (JSONException e) {
                    callBack.onFailed("订单数据解析失败");
                }
            }

            @Override
            public void onFailed(int errorType, String message) {
                // Transport and server errors pass on only the message; errorType is dropped.
                callBack.onFailed(message);
            }
        }.post()
                .setUrl(Constant.HOST + "/v1/pay/queryOrder")
                .addParameter(new QGParameter(activity)
                        .addParameter("orderId", orderId)
                        .addParameter("amount", amount)
                        .create());
        DataManager.getInstance().requestHttp(request);
    }
}
