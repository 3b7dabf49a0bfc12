/*
 * Drives the pay page end to end against the test server. `open` starts `GamePayActivityV3` from
 * the intent the game's pay call produced, and takes the page's web view and its `nutsdk`
 * JavaScript bridge. Each test then plays the page's part by calling the bridge itself, and checks
 * three things: what the activity starts, what JavaScript it sends back into the web view, and
 * what reaches the game's pay callback in `results`.
 */
package com.telvora.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telvora.Await;
import com.telvora.NutSdkImpl;
import com.telvora.activity.GamePayActivityV3;
import com.telvora.entity.PayInfo;
import com.telvora.manager.SliderBarV3Manager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

public class PayPageTest extends PageTest {
    private ActivityController<GamePayActivityV3> page;
    private ShadowWebView web;
    private SliderBarV3Manager.PayJsInterface js;

    private void open() {
        // `setup` runs the activity through create, start and resume, so the web view already
        // exists when the next line reads it.
        page = Robolectric.buildActivity(GamePayActivityV3.class, pay()).setup();
        web = web(page.get().qg_web_load);
        // The page script reaches the bridge under this name, so the test calls the same object
        // the page would.
        js = (SliderBarV3Manager.PayJsInterface) web.getJavascriptInterface("nutsdk");
    }

    /** As the page does: POST /v1/pay/createOrder, then report the id. */
    private String createOrder() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/v1/pay/createOrder").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("amount=6.00&subject=60".getBytes());
        // Reads the id from the server's JSON reply and hands it to the bridge.
        String id = new JSONObject(new String(c.getInputStream().readAllBytes())).getString("orderId");
        js.createOrder(id);
        return id;
    }

    private void payOutside(String type) throws Exception {
        js.toPay(new JSONObject().put("payTypeId", type).put("payPrice", "5.00").put("payUrl", "https://pay.test/" + type).toString());
        // Pausing and resuming stands for leaving for the outside pay app and coming back; the
        // results checked in these tests appear only after this return.
        page.pause().resume();
    }

    @Test
    public void anOrderPaidOutsideEndsInSuccessAndThePageCloses() throws Exception {
        open();
        // The subject `60 钻石` is sent as UTF-8 percent-encoding, with the space as `%20` rather
        // than `+`; `action` is empty and `showGift` is `payment`.
        assertEquals(server.url() + "/page/pay?action=&showGift=payment&subject=60%20%E9%92%BB%E7%9F%B3&amount=6.00",
                web.getLastLoadedUrl());
        server.markPaid(createOrder());
        payOutside("179");
        Intent link = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://pay.test/179", link.getDataString());
        assertEquals("5.00", PayInfo.payPrice);
        // The callback result does not arrive at once, so the test polls until `results` fills
        // before reading the page's JavaScript.
        Await.until(() -> !results.isEmpty());
        assertTrue(web.getLastEvaluatedJavascript().contains("\"payStatus\":1"));
        js.close();
        assertTrue(page.get().isFinishing());
        page.destroy();
        // Destroying after success adds nothing, so `results` holds only the one `ok`.
        assertEquals("[ok]", results.toString());
    }

    @Test
    public void anUnpaidOrderAndThePayResultBroadcastReachThePageAndTheCallback() throws Exception {
        open();
        createOrder();
        payOutside("5");
        // After paying by type `5` and returning, nothing has been sent to the page yet.
        assertNull(web.getLastEvaluatedJavascript());
        payOutside("2");
        Await.until(() -> !results.isEmpty());
        assertTrue(web.getLastEvaluatedJavascript().contains("\"payStatus\":2"));
        game.sendBroadcast(new Intent("com.lanlabex.sdk.v3").putExtra("pay_result", true));
        // The receiver runs on the main looper, so the looper is drained before checking the page.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastEvaluatedJavascript().contains("\"payStatus\":1"));
        game.sendBroadcast(new Intent("com.lanlabex.sdk.v3").putExtra("pay_result", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastEvaluatedJavascript().startsWith("callJsFunc({\"action\":\"checkPaymentResult\",\"params\":{\"payStatus\":2}})"));
        // One callback per outcome, in order: the unpaid order, then each of the two broadcasts.
        assertEquals("[failed: 订单未支付, ok, failed: 支付失败]", results.toString());
        page.destroy();
    }

    @Test
    public void leavingWithoutAnOrderReportsCancelAndDestroysThePage() throws Exception {
        open();
        page.get().onBackPressed();
        page.destroy();
        assertEquals("[failed: 取消支付]", results.toString());
        assertTrue(web.wasDestroyCalled());
        // Destroying removes the web view from its frame as well as destroying it.
        assertEquals(0, page.get().qg_web_load.getChildCount());
        // a page opened with no pay callback set closes as quietly
        Field callback = NutSdkImpl.class.getDeclaredField("payCallback");
        callback.setAccessible(true);
        // Clears the private callback by reflection; the second page below must then open and be
        // destroyed without error.
        callback.set(NutSdkImpl.getInstance(), null);
        Robolectric.buildActivity(GamePayActivityV3.class, page.get().getIntent()).setup().destroy();
    }
}
