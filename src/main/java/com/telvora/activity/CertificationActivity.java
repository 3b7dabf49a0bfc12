/*
 * Shows a translucent full-screen notice whose HTML body comes from the server, with a single
 * button that closes it. onCreate themes the window, copies the host activity's orientation, wires
 * the views, shows a loading dialog and starts displayLimit. The page's WebViewClient dismisses
 * that dialog once the HTML has loaded. displayLimit falls back to a bundled string resource when
 * the request fails or the response has no usable text. reSetStatusBar runs last and lays the page
 * out behind a transparent status bar and a hidden navigation bar.
 */
package com.telvora.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvora.NutManagerImpl;
import com.telvora.NutSdkImpl;
import com.telvora.constant.Constant;
import com.telvora.entity.InitData;
import com.telvora.manager.DataManager;
import com.telvora.net.HttpRequest;
import com.telvora.net.QGParameter;
import com.telvora.utils.QGSdkUtils;
import com.telvora.view.WebViewLoadingDialog;
import com.qihoo360.replugin.loader.a.PluginActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationActivity extends PluginActivity {

    private WebView webview;
    Button mAccept;
    Button mRefuse;
    private TextView qg_webview_title;
    /**
     * Shown in onCreate before the request starts, then dismissed by onPageFinished or, at the
     * latest, in onDestroy.
     */
    private WebViewLoadingDialog loadingDialog;

    private ImageView qg_agreement_cancle_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only on API 26 is the orientation in the activity info replaced by reflection with
        // SCREEN_ORIENTATION_BEHIND, so the activity follows the one beneath it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            fixOrientation();
        }
        // Translucency, the window feature and the theme are all set before super.onCreate and
        // setContentView, because window features cannot be requested once content has been added.
        convertToTranslucent();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);

        setContentView(QGSdkUtils.getResId(this, "R.layout.qg_fragment_webview_certification"));
        // Both branches copy the requested orientation of the activity held by NutManagerImpl, so
        // the notice matches the game screen whether or not an init callback is set.
        if (NutSdkImpl.getInstance().getInitCallback() != null) {
            //如果是初始化的时候
            int orientation = NutManagerImpl.getActivity().getRequestedOrientation();
            setRequestedOrientation(orientation);
        }else{
            int orientation = NutManagerImpl.getActivity().getRequestedOrientation();
            setRequestedOrientation(orientation);
        }
        // Resource ids are looked up by name at run time through QGSdkUtils.getResId instead of
        // through a generated R class.
        webview = findViewById(QGSdkUtils.getResId(this, "R.id.qg_webview"));
        mAccept = findViewById(QGSdkUtils.getResId(this, "R.id.qg_accept_agreement"));
        mRefuse = findViewById(QGSdkUtils.getResId(this, "R.id.qg_refuse_agreement"));
        qg_webview_title = findViewById(QGSdkUtils.getResId(this, "R.id.qg_webview_title"));
        qg_agreement_cancle_button = findViewById(QGSdkUtils.getResId(this, "R.id.qg_agreement_cancle_button"));

        // JavaScript is enabled so that scripts inside the server-supplied HTML can run.
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setLayerType(View.LAYER_TYPE_NONE, null);
        webview.setWebViewClient(new MyQGWebViewClient());

        qg_webview_title.setText("关于防止未成年沉迷网络游戏的通知");
        // Only the accept button stays visible, with a fixed acknowledgement label, and both it
        // and the cancel icon simply finish the activity.
        mRefuse.setVisibility(View.GONE);
        mAccept.setText("我知道了");

        // Precondition: an InitData object must already be stored under "initData". Its theme
        // value is a hex color without the leading '#', so "ff6a00" becomes "#ff6a00", and a value
        // that parseColor cannot read throws IllegalArgumentException.
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        mAccept.setBackground(null);
        mAccept.setBackgroundColor(Color.parseColor("#" + initData.getAppAuthInfo().getTheme()));

        mAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        qg_agreement_cancle_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The dialog covers the page from before the request is sent until
        // MyQGWebViewClient.onPageFinished reports the first finished load.
        loadingDialog = new WebViewLoadingDialog(this);
        loadingDialog.show();
        displayLimit();
        reSetStatusBar();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here also covers the case where the page never finished loading before the
        // activity closed.
        loadingDialog.dismiss();
        super.onDestroy();
    }

    public void reSetStatusBar() {
        final WindowManager.LayoutParams winParams = getWindow().getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Using &= ~bits clears only the FLAG_FULLSCREEN bit (0x400) and leaves every other window
        // flag as it was.
        winParams.flags &= ~bits;

        getWindow().setAttributes(winParams);
        getWindow().setNavigationBarColor(Color.parseColor("#ffffff"));

        Window window = getWindow();
        // The layout flags let content extend under the status and navigation bars, and
        // HIDE_NAVIGATION hides the navigation bar until the user touches the screen.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // FLAG_FULLSCREEN is added back after the bar flags, together with a transparent status
        // bar color.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);

        // On API 28 and later, short-edges cutout mode lets the window draw into the display
        // cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //9.0+全面屏显示
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Reads the private mActivityInfo field of Activity by reflection and edits its
     * screenOrientation in place. If the field cannot be reached it prints the stack trace,
     * returns false and leaves the orientation unchanged.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Requests the notice body from getAgreement with contype 1 and shows it in the WebView. The
     * request is built by chaining post, setUrl and addParameter, then handed to DataManager to
     * send.
     */
    private void displayLimit() {
        mRefuse.setVisibility(View.GONE);
        mAccept.setText("我知道了");

        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String bean) {
                try {
                    final JSONObject jsonObject = new JSONObject(bean);
                    String limitMessage;
                    // getString throws JSONException when "cont" is missing, which reaches the
                    // catch below and falls back through onFailed. An empty string uses the
                    // bundled message directly.
                    if (jsonObject.getString("cont") != null && !jsonObject.getString("cont").equals("")) {
                        limitMessage = jsonObject.getString("cont");

                    } else {
                        limitMessage = CertificationActivity.this.getString(QGSdkUtils.getResId(CertificationActivity.this, "R.string.qg_limit_message"));
                    }

                    final String finalLimitMessage = limitMessage;
                    // WebView calls must happen on the UI thread, so the load is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With an empty base URL, the text is loaded as inline HTML in UTF-8.
                            webview.loadDataWithBaseURL("", finalLimitMessage, "text/html", "utf-8", "");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // -1 marks a parse failure, and onFailed ignores both the code and the message
                    // and shows the bundled text.
                    onFailed(-1, e.getMessage());
                }

            }

            @Override
            public void onFailed(int errorType, String message) {
                webview.loadDataWithBaseURL("", CertificationActivity.this.getString(QGSdkUtils.getResId(CertificationActivity.this, "R.string.qg_limit_message")), "text/html", "utf-8", "");
            }
        }.post()
                .setUrl(Constant.HOST + "/v1/system/getAgreement")
                .addParameter(new QGParameter(this)
                        .addParameter("contype", 1)
                        .create());

        DataManager.getInstance().requestHttp(request);

    }

    /**
     * 将不透明Activity切换为透明
     */
    private void convertToTranslucent() {
        // Calls the hidden Activity.convertToTranslucent by reflection with a null listener and
        // null options. Any failure, such as the method not existing on this platform version, is
        // printed and ignored.
        try {
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent",
                    Class.forName("android.app.Activity$TranslucentConversionListener"), ActivityOptions.class);
            method.setAccessible(true);
            method.invoke(this, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private class MyQGWebViewClient extends WebViewClient {


        /**
         * Returning false lets the WebView itself load any link tapped inside the notice.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 如果不需要其他对点击链接事件的处理返回true，否则返回false
            return false;
        }

        //网页加载完成
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The dismissal is posted to the UI thread that owns the dialog, and onDestroy
            // dismisses the same dialog again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            });
        }
    }
}
