/*
 * Hosts a translucent, full-screen payment page on top of the host game and relays payment
 * outcomes between the SDK and that page. onCreate makes the window see-through, registers a
 * pay-result receiver, and copies the "action" and "showGift" extras into the SliderBarV3Manager
 * singleton. It then inflates the layout, and initViews hands the slider container to the manager
 * to display. Results arrive through the broadcast, through onNewIntent, or in onResume after the
 * user returns from paying elsewhere. Each is sent to the page as a checkPaymentResult message and
 * to the SDK pay callback, with shared flags on the manager (isToPay, isOrdering, isCreateOrder)
 * coordinating the paths.
 */
package com.telvora.activity;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.telvora.NutManagerImpl;
import com.telvora.NutSdkImpl;
import com.telvora.R;
import com.telvora.callback.QGCallBack;
import com.telvora.constant.Constant;
import com.telvora.entity.PayInfo;
import com.telvora.manager.NutPayManager;
import com.telvora.manager.SliderBarV3Manager;
import com.telvora.utils.QGSdkUtils;
import com.qihoo360.replugin.loader.a.PluginActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Across every path here the page receives payStatus 1 on success and 2 on failure, while onResume
 * sends 0 before the order query answers.
 */
public class GamePayActivityV3 extends PluginActivity {

    public FrameLayout blank;
    public LinearLayout qg_web_load;
    public LinearLayout qg_web_load_erro;
    public TextView tv_test;
    public RelativeLayout right_close_layout;
    public LinearLayout layout_slider;
    public Button qg_sliderbar_v2_close;
    public Button qg_web_load_erro_close, qg_web_load_erro_retry;
    /**
     * The same instance must be passed to unregisterReceiver in onDestroy, so it is kept in a
     * field rather than created inline.
     */
    private MyBroadcastReceiver receiver;
    private String showGift;
    /**
     * Assigned in onCreate and returned by getActivity(); the queryOrder callbacks use it to look
     * up the manager.
     */
    public static Activity activity;

    /**
     * onActivityResult reloads the page for result code 1 under this request and finishes the
     * activity for result code 2.
     */
    private static final int REQUEST_CODE_FROM_TEMP = 10001;
    private static final int REQUEST_CODE_UPLOAD = 10002;
    private static final int REQUEST_CODE_SCAN_RESULT = 23;


    /**
     * Static and only overwritten when the launching intent carries an "action" extra, so
     * otherwise the previous launch's value remains.
     */
    public static String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Activity透明
        convertToTranslucent();
        // Window features and theme must be applied before super.onCreate and setContentView,
        // because a window feature cannot be requested once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        //窗口背景透明
        Window window = getWindow();
        // A transparent background, translucent pixel format and no dim flag together let the game
        // stay visible behind the payment panel.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setFormat(PixelFormat.TRANSPARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 去掉背景变暗
        // 动态注册广播接收
        IntentFilter filter = new IntentFilter("com.lanlabex.sdk.v3");
        // From API 33 a runtime-registered receiver must declare its export state;
        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts from this app.
        receiver = new MyBroadcastReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // getActivity() still returns the earlier static value here, because the field is assigned
        // on the next statement.
        SliderBarV3Manager.getInstance(getActivity()).isOrdering = false;
        activity = this;

        // Set true here and back to false in onDestroy.
        Constant.isWebViewShowing = true;
        QGSdkUtils.saveString(activity, "agreementCheck", "1");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // On API 28+ short-edges mode lets the window draw into the display cutout area.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // finish() only schedules teardown, so the rest of onCreate still runs and the layout is
        // inflated before this recreated instance is destroyed.
        if (savedInstanceState != null) {
            finish();
        }

        // On API 26 exactly, this rewrites the cached ActivityInfo before super.onCreate. The
        // overridden setRequestedOrientation also ignores calls on that API, so the translucent
        // activity never requests a fixed orientation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            //android 8.0版本透明Activity不能指定方向
            fixOrientation();
        }

        super.onCreate(savedInstanceState);

        // The orientation comes from Constant.orientation; on API 26 the override turns this into
        // a no-op.
        applyHostOrientation(NutManagerImpl.getInitActivity());

        if (getIntent().getStringExtra("action") != null) {
            action = getIntent().getStringExtra("action");
            SliderBarV3Manager.getInstance(this).setAction(action);
        }
        // A "payment" value, compared case-insensitively, also registers this activity with the
        // manager. A missing extra resets the activity type to null so an earlier launch's type
        // does not persist.
        if (getIntent().getStringExtra("showGift") != null) {
            showGift = getIntent().getStringExtra("showGift");
            SliderBarV3Manager.getInstance(this).setActivityType(showGift);
            if (showGift.equalsIgnoreCase("payment")) {
                SliderBarV3Manager.getInstance(this).setActivity(this);
            }

        } else {
            SliderBarV3Manager.getInstance(this).setActivityType(null);
        }
        QGSdkUtils.setHideVirtualKey(getWindow());
        setContentView(R.layout.qg_pay_activity_v3);
        // The navigation keys reappear after some user interactions, so the listener hides them
        // again on every system UI visibility change.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                QGSdkUtils.setHideVirtualKey(getWindow());
            }
        });
        // Must follow setContentView, since initViews looks up views from the inflated layout.
        initViews();
    }

    public static Activity getActivity() {
        return activity;
    }


    /**
     * 监听横竖屏切换，切换时重新隐藏虚拟按键
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        QGSdkUtils.setHideVirtualKey(getWindow());
        super.onConfigurationChanged(newConfig);
    }

    public void applyHostOrientation(Activity hostActivity) {
        setRequestedOrientation(Constant.orientation);
    }


    /**
     * Binds views, sizes the slider container, and asks the manager to show its content. It then
     * wires the close and retry buttons and registers the manager's own receiver.
     */
    public void initViews() {
        //默认不是二维码支付
        Constant.payTypeIsScan = false;
        // The field is bound to frame_slider, the container the manager fills and later clears on
        // close.
        qg_web_load = findViewById(R.id.frame_slider);
        tv_test = findViewById(R.id.tv_test);
        right_close_layout = findViewById(R.id.right_close_layout);
        layout_slider = findViewById(R.id.layout_slider);
        qg_web_load_erro = findViewById(R.id.qg_web_load_erro);
        blank = findViewById(R.id.slider_blank);
        qg_web_load_erro_close = findViewById(R.id.qg_web_load_erro_close);
        qg_sliderbar_v2_close = findViewById(R.id.qg_btn_sliderbar_v2_close);
        qg_web_load_erro_retry = findViewById(R.id.qg_web_load_erro_retry);
        // Consuming the click on the blank area means a tap outside the panel neither closes it
        // nor reaches the views beneath.
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击空白处，支付界面不消失

            }
        });
        // Landscape sizes the panel to 60% of the display width at full height, while portrait
        // uses full width and 68% of the height. For example, a 2400-pixel-wide landscape display
        // gives (int)(2400 × 0.6) = 1440 pixels; a 2400-pixel-tall portrait display gives
        // (int)(2400 × 0.68) = 1632 pixels.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            qg_web_load.setLayoutParams(new LinearLayout.LayoutParams((int) (this.getWindowManager().getDefaultDisplay().getWidth() * 0.6), ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            qg_web_load.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (this.getWindowManager().getDefaultDisplay().getHeight() * 0.68)));
        }

        // Must run before show(), which draws into the views passed here.
        SliderBarV3Manager.getInstance(this).initOtherView(this, qg_web_load, null, right_close_layout, layout_slider);


        // A failure in show() is only logged, so the activity stays open with whatever views the
        // manager set up.
        try {
            SliderBarV3Manager.getInstance(this).show(qg_web_load, qg_web_load_erro, showGift);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("quickgame", "show SliderBar Exception: " + e.toString());
        }


        // Both close buttons clear the container and finish; onDestroy then decides whether to
        // report a cancellation.
        qg_web_load_erro_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qg_web_load.removeAllViews();
                finish();
            }
        });

        qg_sliderbar_v2_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qg_web_load.removeAllViews();
                finish();
            }
        });


        // The error view is hidden and the container shown before retry() reloads, so new content
        // appears in a visible view.
        qg_web_load_erro_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qg_web_load_erro.setVisibility(View.GONE);
                qg_web_load.setVisibility(View.VISIBLE);
                SliderBarV3Manager.getInstance(GamePayActivityV3.this).retry();
            }
        });

        // 注册广播
        SliderBarV3Manager.getInstance(GamePayActivityV3.this).registReciver();
    }

    /**
     * setIntent makes later getIntent() calls see the new extras. A missing "pay_result" counts as
     * failure, and on failure the SDK callback fires before the page is told, unlike the success
     * order.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        boolean pay_result = intent.getBooleanExtra("pay_result", false);
        if (pay_result) {
            // 支付成功
            callPayResult(1);
            if (NutSdkImpl.getInstance().getPayCallback() != null) {
                NutSdkImpl.getInstance().getPayCallback().onSuccess();
            }
        } else {
            // 支付失败
            if (NutSdkImpl.getInstance().getPayCallback() != null) {
                NutSdkImpl.getInstance().getPayCallback().onFailed("支付失败");
            }
            callPayResult(2);
        }
    }


    /**
     * Only the two request codes below are handled. For uploads, data is passed as delivered,
     * which can be null when the launched activity returns none.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("quickgame", "GamePayActivityV3 onActivityResult: " + resultCode);
        if (requestCode == REQUEST_CODE_FROM_TEMP) {
            if (resultCode == 1) {
                SliderBarV3Manager.getInstance(this).reloadPage();
            } else if (resultCode == 2) {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_UPLOAD) {
            SliderBarV3Manager.getInstance(this).uploadImagePath(data);
        }


    }

    /**
     * Runs only after the manager set isToPay and when PayInfo.payTypeId is one of the four listed
     * ids. It sends payStatus 0 to the page and clears isToPay so the check runs once per return,
     * then queries the order only if the SDK has a pay callback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SliderBarV3Manager.getInstance(GamePayActivityV3.this).isToPay && !TextUtils.isEmpty(PayInfo.payTypeId) && (PayInfo.payTypeId.equals("179") || PayInfo.payTypeId.equals("2") || PayInfo.payTypeId.equals("250")||PayInfo.payTypeId.equals("88"))) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", "checkPaymentResult");
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("payStatus", 0);
                jsonObject.put("params", jsonObject1);
                SliderBarV3Manager.getInstance(this).callJsFunc(jsonObject);
                SliderBarV3Manager.getInstance(GamePayActivityV3.this).isToPay = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (NutSdkImpl.getInstance().getPayCallback() != null) {
                queryOrder();
            }

        }
    }

    //查询订单支付结果
    private void queryOrder() {
        // Queries the order using the manager's orderId and the order amount. Success sends
        // payStatus 1, notifies the SDK callback and reports a purchase event when conversion
        // reporting is initialised. Failure notifies the callback first, then sends payStatus 2;
        // both branches clear isOrdering and isToPay.
        NutPayManager.getInstance().callPaySuccess(GamePayActivityV3.this, NutPayManager.getInstance().orderId, NutPayManager.getInstance().getOrderInfo().getAmount(), new QGCallBack() {
            @Override
            public void onSuccess() {
                SliderBarV3Manager.getInstance(GamePayActivityV3.getActivity()).isOrdering = false;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "checkPaymentResult");
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("payStatus", 1);
                    jsonObject.put("params", jsonObject1);
                    SliderBarV3Manager.getInstance(GamePayActivityV3.this).callJsFunc(jsonObject);
                    SliderBarV3Manager.getInstance(GamePayActivityV3.this).isToPay = false;
                    NutSdkImpl.getInstance().getPayCallback().onSuccess();
                    //在线支付成功后上报购买事件
                    if (Constant.bdConvertIsInit) {
                        // Currency, channel label, count and success flag are fixed; only the
                        // order subject and amount vary per order.
                        ConvertReportHelper.onEventPurchase(
                                "coin",
                                NutPayManager.getInstance().getOrderInfo().getOrderSubject(),
                                NutPayManager.getInstance().getOrderInfo().getAmount(),
                                1,
                                "wechat",
                                "¥",
                                true,
                                1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(String s) {
                NutSdkImpl.getInstance().getPayCallback().onFailed(s);
                SliderBarV3Manager.getInstance(GamePayActivityV3.getActivity()).isOrdering = false;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "checkPaymentResult");
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("payStatus", 2);
                    jsonObject.put("params", jsonObject1);
                    SliderBarV3Manager.getInstance(GamePayActivityV3.this).callJsFunc(jsonObject);
                    SliderBarV3Manager.getInstance(GamePayActivityV3.this).isToPay = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * The own receiver is unregistered first so no pay-result broadcast arrives mid-teardown. If
     * no order was created, the SDK callback gets a cancellation; otherwise isCreateOrder is reset
     * for the next launch. isToPay is cleared and the manager hides its content and drops its
     * receiver before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        //反注册广播
        unregisterReceiver(receiver);
        Constant.isWebViewShowing = false;
        if (!SliderBarV3Manager.getInstance(this).isCreateOrder) {
            if (NutSdkImpl.getInstance().getPayCallback() != null) {
                NutSdkImpl.getInstance().getPayCallback().onFailed("取消支付");
            }
        } else {
            SliderBarV3Manager.getInstance(this).isCreateOrder = false;
        }
        SliderBarV3Manager.getInstance(this).isToPay = false;
        SliderBarV3Manager.getInstance(this).hide(qg_web_load);
        // 反注册广播
        SliderBarV3Manager.getInstance(GamePayActivityV3.this).unRegitReciver();
        super.onDestroy();
    }

    /**
     * Overriding finish() stops the countdown timer on every exit path: the close buttons, back,
     * the saved-state case and result code 2.
     */
    @Override
    public void finish() {

        NutManagerImpl.cancelCountDownTimer();
        super.finish();
    }

    /**
     * Shows the floating entry again and closes via finish() without calling
     * super.onBackPressed().
     */
    @Override
    public void onBackPressed() {
        NutManagerImpl.showFloat(true);
        finish();
    }

    /**
     * 通过反射将Activity转为透明
     */
    @SuppressLint("PrivateApi")
    private void convertToTranslucent() {
        try {
            // Calls the platform's hidden convertToTranslucent with a null listener and null
            // options; any reflection failure is printed, leaving only the theme's translucency.
            Method getActivityOptions = Activity.class.getDeclaredMethod("convertToTranslucent", Class.forName("android.app.Activity$TranslucentConversionListener"), ActivityOptions.class);
            getActivityOptions.setAccessible(true);
            getActivityOptions.invoke(this, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听广播事件
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again here even though the filter already restricts delivery
            // to it.
            if ("com.lanlabex.sdk.v3".equals(intent.getAction())) {
                boolean pay_result = intent.getBooleanExtra("pay_result", false);
                if (pay_result) {
                    // 支付成功
                    callPayResult(1);
                    if (NutSdkImpl.getInstance().getPayCallback() != null) {
                        NutSdkImpl.getInstance().getPayCallback().onSuccess();
                    }
                } else {
                    // 支付失败
                    callPayResult(2);
                    if (NutSdkImpl.getInstance().getPayCallback() != null) {
                        NutSdkImpl.getInstance().getPayCallback().onFailed("支付失败");
                    }
                }
            }
        }
    }


    /**
     * Sets the cached screenOrientation to BEHIND, following the activity underneath. It returns
     * true on success and false on any reflection failure, but onCreate ignores the result.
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
     * H5回调支付结果
     * @param payStatus
     */
    private void callPayResult(int payStatus) {
        // Builds {"action":"checkPaymentResult","params":{"payStatus":n}} and passes it to the
        // page through the manager; unlike the onResume and queryOrder paths, it leaves isToPay
        // unchanged.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "checkPaymentResult");
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("payStatus", payStatus);
            jsonObject.put("params", jsonObject1);
            SliderBarV3Manager.getInstance(this).callJsFunc(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 every orientation request is dropped, including the one from
        // applyHostOrientation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }
}
