/*
 * Base for web pages shown inside an activity. A subclass fixes the page path, its extra query and
 * the object the page calls; show then builds a WebView, loads the page and starts a load timer.
 * Finishing the page cancels the timer. A timeout or main-page error swaps in the error view, and
 * retry (or a connectivity broadcast while that view shows) swaps back and reloads. The context
 * must be set before show, and the activity before a file chooser, back press or close call.
 */
package com.telvora.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvora.NutManagerImpl;
import com.telvora.constant.Constant;

import org.json.JSONObject;

/**
 * What the notice and pay pages share: one WebView in the activity's frame loading Constant.HOST + the page,
 * the error view with retry, the calls into the page and the page's calls back (window.nutsdk).
 */
public abstract class SliderBarManager {
    /**
     * Passed to NutManagerImpl.startCountDownTimer on each load, with showError as what runs when
     * it expires.
     */
    private static final long LOAD_TIMEOUT = 10000;
    protected static final int REQUEST_CODE_FROM_TEMP = 10001;
    /**
     * Request code for the image picker; its result must come back through uploadImagePath.
     */
    private static final int REQUEST_CODE_UPLOAD = 10002;

    protected Context context;
    protected Activity activity;
    protected String activityType;
    private String action;
    private final String page;
    private WebView webView;
    private LinearLayout webFrame;
    private LinearLayout errorView;
    private ValueCallback<Uri[]> uploadCallback;
    /**
     * The context the receiver was registered on, kept so unregistering uses that same context
     * even if getInstance has since replaced context; null while unregistered.
     */
    private Context receiverContext;

    //网络恢复时，若正显示错误页则重新加载
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_NO_CONNECTIVITY is absent or false when a network is up, so only a regained
            // connection with the error view on screen triggers a reload.
            if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
                    && errorView != null && errorView.getVisibility() == View.VISIBLE) {
                retry();
            }
        }
    };

    protected SliderBarManager(String page) {
        this.page = page;
    }

    /** The object the page calls through window.nutsdk. */
    protected abstract JsInterface createJsInterface();

    /** More query parameters for the page. */
    protected void addQuery(Uri.Builder builder) {
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActivityType(String type) {
        this.activityType = type;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void initOtherView(Activity activity, LinearLayout web, FrameLayout blank, RelativeLayout close, LinearLayout slider) {
        this.activity = activity;
    }

    public void show(LinearLayout web, LinearLayout error, String showGift) {
        webFrame = web;
        errorView = error;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(createJsInterface(), "nutsdk");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                NutManagerImpl.cancelCountDownTimer();
            }

            //只在主页面加载失败时调用
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showError();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                // Kept until uploadImagePath answers it; returning true tells the WebView the
                // chooser is handled here.
                uploadCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                activity.startActivityForResult(intent, REQUEST_CODE_UPLOAD);
                return true;
            }
        });
        web.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // For example, page /page/notice with action null and showGift "1" gives
        // HOST/page/notice?action=&showGift=1; nulls become empty values, and addQuery appends
        // after these two.
        Uri.Builder builder = Uri.parse(Constant.HOST + page).buildUpon()
                .appendQueryParameter("action", action == null ? "" : action)
                .appendQueryParameter("showGift", showGift == null ? "" : showGift);
        addQuery(builder);
        webView.loadUrl(builder.build().toString());
        startTimer();
    }

    private void startTimer() {
        NutManagerImpl.startCountDownTimer(LOAD_TIMEOUT, new Runnable() {
            @Override
            public void run() {
                showError();
            }
        });
    }

    private void showError() {
        webFrame.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    public void retry() {
        errorView.setVisibility(View.GONE);
        webFrame.setVisibility(View.VISIBLE);
        // The views are swapped back before the reload, so the WebView is visible while the page
        // loads under a fresh timer.
        reloadPage();
    }

    public void reloadPage() {
        webView.reload();
        startTimer();
    }

    public void registReciver() {
        receiverContext = context;
        // Each registReciver needs a matching unRegitReciver.
        receiverContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unRegitReciver() {
        if (receiverContext != null) {
            receiverContext.unregisterReceiver(receiver);
            receiverContext = null;
        }
    }

    /** Hands the image chosen for the page's file input (null when cancelled) to the page. */
    public void uploadImagePath(Intent data) {
        if (uploadCallback != null) {
            // A cancelled picker or an empty result still answers the callback, with null; the
            // callback is then dropped so it is answered once.
            uploadCallback.onReceiveValue(data == null || data.getData() == null ? null : new Uri[]{data.getData()});
            uploadCallback = null;
        }
    }

    /** Hands {action, params} to the page's callJsFunc. */
    public void callJsFunc(JSONObject json) {
        if (webView != null) {
            // The JSON text is itself a JavaScript object literal, so the page's callJsFunc gets
            // an object. Before show or after hide, nothing is sent.
            webView.evaluateJavascript("callJsFunc(" + json + ")", null);
        }
    }

    public void hide(LinearLayout web) {
        if (webView != null) {
            web.removeView(webView);
            // Nulled so that callJsFunc and the back button fall back once the page is gone.
            webView.destroy();
            webView = null;
        }
    }

    public void onPhoneBackButtonClick() {
        // Page history is walked back first; the activity finishes only when no history is left or
        // no WebView exists.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }

    /** What both pages may call. */
    public class JsInterface {
        @JavascriptInterface
        public void close() {
            // Methods the page calls run on a WebView thread, not the main thread, so finishing
            // goes through runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }
}
