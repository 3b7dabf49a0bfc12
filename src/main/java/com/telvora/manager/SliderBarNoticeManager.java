/*
 * Lazily creates one notice-page manager for /page/notice. Its page object adds a limit call that
 * opens TempActivity for a result.
 */
package com.telvora.manager;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.telvora.activity.TempActivity;

/**
 * The notice page of GameNoticeActivity: the page may report a limit, shown on the limit screen.
 */
public class SliderBarNoticeManager extends SliderBarManager {
    private static SliderBarNoticeManager instance;

    private SliderBarNoticeManager() {
        super("/page/notice");
    }

    public static SliderBarNoticeManager getInstance(Context context) {
        // The instance is created on first use and then reused; a null context keeps the earlier
        // one.
        if (instance == null) instance = new SliderBarNoticeManager();
        if (context != null) instance.context = context;
        return instance;
    }

    public void show(LinearLayout web, LinearLayout error) {
        // activityType, from setActivityType, goes to the page as its showGift value.
        show(web, error, activityType);
    }

    @Override
    protected JsInterface createJsInterface() {
        return new NoticeJsInterface();
    }

    public class NoticeJsInterface extends JsInterface {
        /** The page reports a limit: the limit screen answers with 1 (reload) or 2 (finish). */
        @JavascriptInterface
        public void limit(final String message, final String code) {
            // Called on a WebView thread, so the activity is started from the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, TempActivity.class);
                    intent.putExtra("message", message);
                    // Marks the notice page as the source, distinct from the "login" and "pay"
                    // values QGSdkUtils passes.
                    intent.putExtra("from", "slider_limit");
                    intent.putExtra("code", code);
                    activity.startActivityForResult(intent, REQUEST_CODE_FROM_TEMP);
                }
            });
        }
    }
}
