/*
 * Shows a translucent slide-in panel whose content and behavior are driven by
 * SliderBarNoticeManager, and relays payment outcomes both to the panel's page and to the SDK pay
 * callback. onCreate themes the window, registers a receiver for payment broadcasts, records the
 * intent extras in the manager and builds the views. initViews sizes the panel to 60% of the
 * screen and asks the manager to show it. Payment results are reported from onActivityResult, the
 * broadcast receiver and queryOrder, each through callPayResult with status 1 for success or 2 for
 * failure. Constant.isWebViewShowing and both receiver registrations are undone in onDestroy,
 * while the static activity field keeps the latest instance.
 */
package com.telvora.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvora.NutManagerImpl;
import com.telvora.NutSdkImpl;
import com.telvora.callback.QGCallBack;
import com.telvora.constant.Constant;
import com.telvora.manager.NutPayManager;
import com.telvora.manager.SliderBarNoticeManager;
import com.telvora.utils.QGSdkUtils;
import com.qihoo360.replugin.loader.a.PluginActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class GameNoticeActivity extends PluginActivity {

    /**
     * These request codes are dispatched in onActivityResult: 10001 reloads or finishes depending
     * on the result, 10002 passes the returned data to the manager's image upload, and 23 finishes
     * on RESULT_OK.
     */
    private static final int REQUEST_CODE_SCAN_RESULT = 23;
    private static final int REQUEST_CODE_FROM_TEMP = 10001;
    private static final int REQUEST_CODE_UPLOAD = 10002;

    /**
     * Static, so the latest action outlives the instance; it is replaced only when an intent
     * carries a non-null action extra.
     */
    public static String action;
    private String showGift;

    public LinearLayout qg_web_load;
    public LinearLayout qg_web_load_erro;

    public Button qg_web_load_erro_close;
    public Button qg_sliderbar_v2_close;

    public Button qg_web_load_erro_retry;
    public FrameLayout blank;
    public RelativeLayout right_close_layout;
    public LinearLayout layout_slider;



    /**
     * Holds the most recently created instance. It is set first in onCreate and never cleared
     * here, and callPayResult resolves the manager through it.
     */
    public static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    private MyBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        activity = this;

        // Translucency, the window feature and the theme are applied before super.onCreate, and
        // the transparent background with no dimming lets the game show through around the panel.
        convertToTranslucent();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setFormat(PixelFormat.TRANSPARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        this.applyHostOrientation();//必须在setContentView之前
        // The Android 13+ overload of registerReceiver takes an export flag, and NOT_EXPORTED
        // keeps other apps' broadcasts out of MyBroadcastReceiver.
        IntentFilter intentFilter = new IntentFilter("com.lanlabex.sdk.v2");
        receiver = new MyBroadcastReceiver();//回调监听
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, intentFilter);
        }

        // The flag stays true until onDestroy resets it, and "agreementCheck" is saved as "1" each
        // time the panel opens.
        Constant.isWebViewShowing = true;
        QGSdkUtils.saveString(this, "agreementCheck", "1");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //9.0+全面屏显示
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }



        // A restored instance calls finish, but onCreate still runs to the end, so the views and
        // receivers are built before it closes.
        if (savedInstanceState != null) {
            finish();
        }

        // This applies on API 26 only. The overridden setRequestedOrientation below ignores
        // requests on that version, so the BEHIND value written here decides the orientation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            fixOrientation();
        }
        super.onCreate(savedInstanceState);

        if (getIntent().getStringExtra("action") != null) {
            action = getIntent().getStringExtra("action");
            SliderBarNoticeManager.getInstance(this).setAction(action);
        }
        // A missing extra resets the manager's activity type to null, while any value, not only
        // payment, is stored as the type.
        if (getIntent().getStringExtra("showGift") != null) {
            //当showGift传来的是payment，就记录当前activity引用
            showGift = getIntent().getStringExtra("showGift");
            SliderBarNoticeManager.getInstance(this).setActivityType(showGift);
            if (showGift.equalsIgnoreCase("payment")) {
                SliderBarNoticeManager.getInstance(this).setActivity(this);
            }
        } else {
            SliderBarNoticeManager.getInstance(this).setActivityType(null);
        }
/* 将对应的ContentView更新为 R.layout.qg_sliderbar_v3*/
        QGSdkUtils.setHideVirtualKey(this.getWindow());
        setContentView(QGSdkUtils.getResId(this, "R.layout.qg_sliderbar_v3"));

        // Re-hides the virtual keys each time the system bars' visibility changes, so they do not
        // stay visible after the user reveals them.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                QGSdkUtils.setHideVirtualKey(GameNoticeActivity.this.getWindow());
            }
        });
        initViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the virtual keys are re-hidden here; the panel sizes computed in initViews keep
        // their values from creation.
        QGSdkUtils.setHideVirtualKey(getWindow());
        super.onConfigurationChanged(newConfig);
    }

    public void applyHostOrientation() {
        setRequestedOrientation(Constant.orientation);
    }

    /**
     * Must run after setContentView because it finds every view by name. It then hands the views
     * to the manager, shows the panel and registers the manager's receiver, which onDestroy
     * unregisters.
     */
    public void  initViews() {
        qg_web_load = findViewById(QGSdkUtils.getResId(this, "R.id.frame_slider"));
        right_close_layout = findViewById(QGSdkUtils.getResId(this, "R.id.right_close_layout"));
        layout_slider = findViewById(QGSdkUtils.getResId(this, "R.id.layout_slider"));

        qg_web_load_erro = findViewById(QGSdkUtils.getResId(this, "R.id.qg_web_load_erro"));
        blank = findViewById(QGSdkUtils.getResId(this, "R.id.slider_blank"));

        qg_web_load_erro_close = findViewById(QGSdkUtils.getResId(this, "R.id.qg_web_load_erro_close"));
        qg_sliderbar_v2_close = findViewById(QGSdkUtils.getResId(this, "R.id.qg_btn_sliderbar_v2_close"));
        qg_web_load_erro_retry = findViewById(QGSdkUtils.getResId(this, "R.id.qg_web_load_erro_retry"));


        // Tapping the blank area outside the panel closes the activity.
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameNoticeActivity.this.finish();
            }
        });

        // The panel takes 60% of the screen along its current axis. For example, a 2400 px wide
        // landscape display gives (int)(2400 * 0.60) = 1440 px of width at full height, while
        // portrait gets 60% of the height at full width.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            qg_web_load.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) (GameNoticeActivity.this.getWindowManager().getDefaultDisplay().getWidth() * 0.60), LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            qg_web_load.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (GameNoticeActivity.this.getWindowManager().getDefaultDisplay().getHeight() * 0.60)));
        }

        SliderBarNoticeManager.getInstance(this).initOtherView(this, qg_web_load, blank, right_close_layout, layout_slider);
        // A failure while showing is logged and swallowed, leaving the activity open.
        try {
            SliderBarNoticeManager.getInstance(this).show(qg_web_load, qg_web_load_erro);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("quickgame", "show SliderBar Exception: " + e.toString());
        }

        qg_web_load_erro_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager's content is removed from the panel before the activity closes.
                GameNoticeActivity.this.qg_web_load.removeAllViews();
                GameNoticeActivity.this.finish();
            }
        });

        qg_sliderbar_v2_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameNoticeActivity.this.qg_web_load.removeAllViews();
                GameNoticeActivity.this.finish();
            }
        });

        qg_web_load_erro_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry swaps the error view back for the panel before asking the manager to load
                // again.
                GameNoticeActivity.this.qg_web_load_erro.setVisibility(View.GONE);
                GameNoticeActivity.this.qg_web_load.setVisibility(View.VISIBLE);
                SliderBarNoticeManager.getInstance(GameNoticeActivity.this).retry();
            }
        });
        SliderBarNoticeManager.getInstance(this).registReciver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.d("quickgame", GameNoticeActivity.class.getSimpleName() + " onActivityResult: " + resultCode);


        // Only results carrying data are checked for payment. For payType "aliPay", resultCode 1
        // maps to status 1 and any other code to status 2, and a non-empty orderNo is also passed
        // to queryOrder, so both steps can run for one result.
        if (data != null) {
            String orderNo = data.getStringExtra("orderNo");
            String payType = data.getStringExtra("payType");
            if (!TextUtils.isEmpty(payType) && payType.equals("aliPay")) {
                if (resultCode == 1) {
                    callPayResult(1);
                    if(NutSdkImpl.getInstance().getPayCallback() != null)
                    NutSdkImpl.getInstance().getPayCallback().onSuccess();
                } else if (resultCode == 0) {
                    callPayResult(2);
                    if(NutSdkImpl.getInstance().getPayCallback() != null)
                    NutSdkImpl.getInstance().getPayCallback().onFailed("支付失败");
                } else {
                    callPayResult(2);
                    if(NutSdkImpl.getInstance().getPayCallback() != null)
                    NutSdkImpl.getInstance().getPayCallback().onFailed("支付失败");
                }
            }
            if(!TextUtils.isEmpty(orderNo)) {
                queryOrder(orderNo);
            }
        }

        Log.d("quickgame", "SliderBarV2Activity onActivityResult: " + resultCode);
        Log.d("quickgame", "SliderBarV2Activity onActivityResult: " + requestCode);
        // This request-code dispatch runs whether or not data is present, and an unmatched code or
        // result does nothing. For 10002, data may be null and is passed on as is.
        if (requestCode == REQUEST_CODE_FROM_TEMP) {
            if (resultCode == 1) {
                SliderBarNoticeManager.getInstance(this).reloadPage();
            } else if (resultCode == 2) {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_UPLOAD) {
            SliderBarNoticeManager.getInstance(this).uploadImagePath(data);
        } else if (requestCode == REQUEST_CODE_SCAN_RESULT) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    finish();
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * Builds {"action":"checkPayResult","params":{"payStatus":n}} and hands it to the manager's
     * callJsFunc, with callers passing 1 for success and 2 for failure. A JSONException is only
     * printed, so nothing is sent.
     */
    private void callPayResult(int payStatus) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "checkPayResult");
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("payStatus", payStatus);
            jsonObject.put("params", paramsObject);
            SliderBarNoticeManager.getInstance(getActivity()).callJsFunc(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with onCreate and initViews: the receiver registered there is removed, the showing
        // flag is cleared, the panel is hidden and the manager's receiver is unregistered.
        unregisterReceiver(receiver);//取消注册
        Constant.isWebViewShowing = false;
        SliderBarNoticeManager.getInstance(this).hide(qg_web_load);
        SliderBarNoticeManager.getInstance(this).unRegitReciver();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every close path, including the blank area, the close buttons and request results, stops
        // the countdown timer in NutManagerImpl first.
        NutManagerImpl.cancelCountDownTimer();
        super.finish();
    }

    /**
     * 将不透明Activity切换为透明
     */
    private void convertToTranslucent() {
        // Failures of this reflective call are printed and ignored, leaving only the translucent
        // theme.
        try {
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent",
                    Class.forName("android.app.Activity$TranslucentConversionListener"), ActivityOptions.class);
            method.setAccessible(true);
            method.invoke(this, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is handed entirely to the manager, and super is never called, so pressing
        // back does not by itself finish the activity.
        SliderBarNoticeManager.getInstance(this).onPhoneBackButtonClick();
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing pay_result extra defaults to false and is reported as a failure with
            // status 2.
            if ("com.lanlabex.sdk.v2".equals(intent.getAction())) {
                boolean pay_result = intent.getBooleanExtra("pay_result", false);//获取支付结果
                if(pay_result) {
                    callPayResult(1);
                    if(NutSdkImpl.getInstance().getPayCallback() != null)
                    NutSdkImpl.getInstance().getPayCallback().onSuccess();
                }else {
                    callPayResult(2);
                    if(NutSdkImpl.getInstance().getPayCallback() != null)
                    NutSdkImpl.getInstance().getPayCallback().onFailed("支付失败");
                }
            }
        }
    }

    /**
     * Writes SCREEN_ORIENTATION_BEHIND into the private mActivityInfo by reflection. It returns
     * false and leaves the value unchanged if the field cannot be accessed.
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

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 every request, including applyHostOrientation, is ignored, leaving the BEHIND
        // value from fixOrientation in effect.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) return;
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Asks NutPayManager to confirm the order using the amount of its current order info. The
     * callback reports status 1 or 2 to the page and forwards the outcome to the SDK pay callback.
     */
    public void queryOrder(String orderNo) {
        NutPayManager.getInstance().callPaySuccess(this, orderNo,
                NutPayManager.getInstance().getOrderInfo().getAmount(), new QGCallBack() {
            @Override
            public void onSuccess() {
                callPayResult(1);
                NutSdkImpl.getInstance().getPayCallback().onSuccess();
            }

            @Override
            public void onFailed(String errorMess) {
                callPayResult(2);
                NutSdkImpl.getInstance().getPayCallback().onFailed(errorMess);
            }
        });
    }
}
