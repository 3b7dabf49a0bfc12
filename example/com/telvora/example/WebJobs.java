package com.telvora.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.telvora.NutSdkImpl;
import com.telvora.activity.GameNoticeActivity;
import com.telvora.activity.GamePayActivityV3;
import com.telvora.callback.QGCallBack;
import com.telvora.entity.OrderInfo;
import com.telvora.manager.SliderBarNoticeManager;
import com.telvora.manager.SliderBarV3Manager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The notice and pay web pages: the pay page as NutSdkImpl.pay opens it, the notice page as the host opens it,
 * and the page's own calls made through its JavaScript interface (window.nutsdk).
 */
final class WebJobs {
    private static final List<String> results = new ArrayList<>();

    private static final QGCallBack record = new QGCallBack() {
        @Override
        public void onSuccess() {
            results.add("onSuccess");
        }

        @Override
        public void onFailed(String reason) {
            results.add("onFailed(" + reason + ")");
        }
    };

    /** The game pays; the pay page comes up as pay started it. */
    private static ActivityController<GamePayActivityV3> pay(Host host) {
        while (shadowOf(host.game).getNextStartedActivity() != null) ;
        NutSdkImpl.getInstance().pay(host.game, new OrderInfo("60 钻石", "6.00"), record);
        host.await(() -> shadowOf(host.game).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(GamePayActivityV3.class, shadowOf(host.game).getNextStartedActivity()).setup();
    }

    private static String page(ShadowWebView web) {
        return results + ", page told " + web.getLastEvaluatedJavascript();
    }

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void run(Host host) throws Exception {
        ActivityController<GamePayActivityV3> pay = pay(host);
        ShadowWebView web = shadowOf((WebView) pay.get().qg_web_load.getChildAt(0));
        host.say("pay opens the pay page", web.getLastLoadedUrl());
        host.shot("web_pay_page", pay.get());

        // the page makes its order on the server, then reports it
        HttpURLConnection connection = (HttpURLConnection) new URL(host.server.url() + "/v1/pay/createOrder").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write("amount=6.00&subject=60%20%E9%92%BB%E7%9F%B3".getBytes());
        String orderId = new JSONObject(new String(connection.getInputStream().readAllBytes())).getString("orderId");
        SliderBarV3Manager.PayJsInterface payJs = (SliderBarV3Manager.PayJsInterface) web.getJavascriptInterface("nutsdk");
        payJs.createOrder(orderId);
        host.say("the pay page creates order", orderId + ", isCreateOrder " + SliderBarV3Manager.getInstance(null).isCreateOrder);
        payJs.toPay(new JSONObject().put("payTypeId", "179").put("payPrice", "6.00").put("payUrl", "https://pay.test/" + orderId).toString());
        Intent link = shadowOf(pay.get()).getNextStartedActivity();
        host.say("the pay page picks pay type 179", link.getAction() + " " + link.getDataString());
        host.server.markPaid(orderId);
        pay.pause().resume();
        host.await(() -> !results.isEmpty());
        host.say("back from paying, the order paid", page(web));
        results.clear();
        host.game.sendBroadcast(new Intent("com.lanlabex.sdk.v3").putExtra("pay_result", false));
        idle(0);
        host.say("com.lanlabex.sdk.v3 with pay_result false", page(web));
        payJs.close();
        pay.destroy();
        host.say("the pay page closes", "finished " + pay.get().isFinishing());

        results.clear();
        ActivityController<GamePayActivityV3> leave = pay(host);
        leave.get().onBackPressed();
        leave.destroy();
        host.say("leaving the pay page without an order", results);

        results.clear();
        GameNoticeActivity notice = (GameNoticeActivity) host.open(new Intent(host.game, GameNoticeActivity.class).putExtra("action", "notice"));
        web = shadowOf((WebView) notice.qg_web_load.getChildAt(0));
        host.say("the host opens the notice page", web.getLastLoadedUrl());
        host.shot("web_notice_page", notice);
        host.game.sendBroadcast(new Intent("com.lanlabex.sdk.v2").putExtra("pay_result", true));
        idle(0);
        host.say("com.lanlabex.sdk.v2 with pay_result true", page(web));
        results.clear();
        ShadowActivity shadow = shadowOf(notice);
        shadow.callOnActivityResult(1, 0, new Intent().putExtra("payType", "aliPay"));
        host.say("an aliPay result 0", page(web));
        results.clear();
        shadow.callOnActivityResult(1, 1, new Intent().putExtra("orderNo", orderId));
        host.await(() -> !results.isEmpty());
        host.say("a result with orderNo " + orderId, page(web));

        ((SliderBarNoticeManager.NoticeJsInterface) web.getJavascriptInterface("nutsdk")).limit("未成年人当前时段不可充值", "");
        ShadowActivity.IntentForResult limit = shadow.getNextStartedActivityForResult();
        host.say("the notice page reports a limit", limit.intent.getComponent().getShortClassName() + " "
                + limit.intent.getExtras() + " for request " + limit.requestCode);
        shadow.receiveResult(limit.intent, 1, null);
        host.say("the limit screen answers 1", "reloads " + web.getReloadInvocations());
        idle(11);
        host.say("the reload never finishes", "error view shown " + notice.qg_web_load_erro.isShown());
        host.shot("web_notice_error", notice);
        shadow.receiveResult(limit.intent, 2, null);
        host.say("the limit screen answers 2", "finished " + notice.isFinishing());
    }
}
