/*
 * Drives the notice page activity for several host actions. It covers the page URL, the limit
 * screen started from JavaScript, pay results reported to both the page and the callback, the
 * error view shown on failed or timed-out loads, the image file chooser and back navigation.
 * `open` builds the page with an action extra and keeps the shadows of the activity and of the
 * WebView inside qg_web_load, which the tests use to read loaded URLs, evaluated JavaScript and
 * reload counts. `idle` moves the main looper clock so delayed work runs.
 */
package com.telvora.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.telvora.Await;
import com.telvora.activity.GameNoticeActivity;
import com.telvora.activity.TempActivity;
import com.telvora.manager.SliderBarNoticeManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class NoticePageTest extends PageTest {
    private GameNoticeActivity page;
    private ShadowActivity shadow;
    private ShadowWebView web;

    /**
     * Rebuilds the page and replaces the stored shadows, so each call to open starts with fresh
     * counters.
     */
    private void open(String action) {
        page = Robolectric.buildActivity(GameNoticeActivity.class,
                new Intent(game, GameNoticeActivity.class).putExtra("action", action)).setup().get();
        shadow = shadowOf(page);
        web = web(page.qg_web_load);
    }

    /**
     * Advances the main looper by the given seconds, running tasks due by then; zero runs only
     * what is already pending.
     */
    private void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void theHostsActionOpensTheNoticeAndTheLimitScreenReloadsOrFinishesIt() {
        open("gift");
        assertEquals(server.url() + "/page/notice?action=gift&showGift=", web.getLastLoadedUrl());
        ((SliderBarNoticeManager.NoticeJsInterface) web.getJavascriptInterface("nutsdk")).limit("未成年限制", "");
        ShadowActivity.IntentForResult limit = shadow.getNextStartedActivityForResult();
        assertEquals(10001, limit.requestCode);
        assertEquals(TempActivity.class.getName(), limit.intent.getComponent().getClassName());
        assertEquals("未成年限制|slider_limit|", limit.intent.getStringExtra("message") + "|"
                + limit.intent.getStringExtra("from") + "|" + limit.intent.getStringExtra("code"));
        // A result code of 1 from the limit screen reloads the page, and 2 finishes it.
        shadow.receiveResult(limit.intent, 1, null);
        assertEquals(1, web.getReloadInvocations());
        assertFalse(page.isFinishing());
        shadow.receiveResult(limit.intent, 2, null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void payResultsReachThePageAndTheCallbackAndAnOrderNoIsQueried() {
        pay();
        open("pay");
        // A pay-result broadcast is delivered on the looper. The page then gets payStatus 1 and
        // the pay callback reports ok.
        game.sendBroadcast(new Intent("com.lanlabex.sdk.v2").putExtra("pay_result", true));
        idle(0);
        assertTrue(web.getLastEvaluatedJavascript().contains("\"payStatus\":1"));
        // A result naming only a pay type reports failure to the callback and payStatus 2 to the
        // page.
        shadow.callOnActivityResult(1, 0, new Intent().putExtra("payType", "aliPay"));
        assertTrue(web.getLastEvaluatedJavascript().contains("\"payStatus\":2"));
        server.markPaid("n1");
        // With the order marked paid on the server, a result carrying its orderNo is queried. The
        // callback reports ok and the page gets payStatus 1 again.
        shadow.callOnActivityResult(1, 0, new Intent().putExtra("orderNo", "n1"));
        Await.until(() -> results.size() == 3);
        assertEquals("[ok, failed: 支付失败, ok]", results.toString());
        assertTrue(web.getLastEvaluatedJavascript().contains("\"payStatus\":1"));
    }

    @Test
    public void aFailedOrTimedOutLoadShowsTheErrorViewUntilRetryOrTheNetworkReturns() {
        open("notice");
        WebView view = (WebView) page.qg_web_load.getChildAt(0);
        // A load error shows the error view and hides the web container. Retry hides the error
        // view and reloads once.
        web.getWebViewClient().onReceivedError(view, -2, "no network", "");
        assertEquals(View.VISIBLE, page.qg_web_load_erro.getVisibility());
        assertEquals(View.GONE, page.qg_web_load.getVisibility());
        page.qg_web_load_erro_retry.performClick();
        assertEquals(View.GONE, page.qg_web_load_erro.getVisibility());
        assertEquals(1, web.getReloadInvocations());
        web.getWebViewClient().onPageFinished(view, "");
        // After the page finishes, a connectivity broadcast does not reload, since no error is
        // showing.
        idle(30);
        Intent network = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        page.sendBroadcast(network);
        idle(0);
        assertEquals(View.GONE, page.qg_web_load_erro.getVisibility());
        assertEquals(1, web.getReloadInvocations());
        // After the limit screen's result, no page finish arrives within 30 seconds and the error
        // view shows. Two reloads are counted after the no-connectivity broadcast. A connected
        // broadcast then reloads a third time and shows the web view again.
        shadow.callOnActivityResult(10001, 1, null);
        idle(30);
        assertEquals(View.VISIBLE, page.qg_web_load_erro.getVisibility());
        page.sendBroadcast(new Intent(network).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idle(0);
        assertEquals(2, web.getReloadInvocations());
        page.sendBroadcast(network);
        idle(0);
        assertEquals(3, web.getReloadInvocations());
        assertEquals(View.VISIBLE, page.qg_web_load.getVisibility());
    }

    @Test
    public void theFileChooserHandsOnTheImageOrNullAndBackGoesBackElseCloses() {
        open("feedback");
        List<Object> got = new ArrayList<>();
        ValueCallback<Uri[]> chosen = uris -> got.add(uris == null ? null : uris[0]);
        WebView view = (WebView) page.qg_web_load.getChildAt(0);
        // The chooser starts GET_CONTENT for images with request code 10002. An OK result passes
        // its data URI to the callback and a cancelled one passes null.
        web.getWebChromeClient().onShowFileChooser(view, chosen, null);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(10002, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.intent.getAction() + " " + pick.intent.getType());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://img/1")));
        web.getWebChromeClient().onShowFileChooser(view, chosen, null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("[content://img/1, null]", got.toString());
        // Back goes back in the WebView when it can, and otherwise finishes the page.
        web.setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        web.setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
