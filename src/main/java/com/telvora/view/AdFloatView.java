/*
 * Shows a fixed-size floating panel over an Activity. The constructor defers setup through a
 * Handler. initView then reads shared init data, measures the screen and builds window params that
 * place the panel horizontally centred near the bottom. findViewById inflates the layout by
 * resource name, wires the close button and adds the view to the WindowManager. hideFloatView
 * removes the view and nulls mManager and speedView; initView is reached only from the
 * constructor's message, so showing the panel again takes a new instance. The other methods query
 * status-bar height, display cutouts and letterboxing.
 */
package com.telvora.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.telvora.entity.InitData;
import com.telvora.manager.DataManager;
import com.telvora.utils.QGSdkUtils;

import java.lang.reflect.Field;

public class AdFloatView {
    private RelativeLayout linear_float_view;
    private WindowManager.LayoutParams params;
    /**
     * These are static, so they are shared by every instance, and the last initView to run sets
     * them.
     */
    private static int mScreenWidth;
    private static int mScreenHeight;
    /**
     * Set by the one-shot layout listener in findViewById. They stay 0 until the panel's first
     * layout.
     */
    private static int viewWidth;
    private static int viewHeight;
    private WindowManager mManager;
    private View speedView;
    /**
     * The window's on-screen origin, recorded on ACTION_DOWN in changeView.
     */
    private int startX;
    private int startY;
    private static float initialTouchX;
    private static float initialTouchY;
    private static int initialX;
    private static int initialY;
    /**
     * The raw screen point of ACTION_DOWN, used by the resize logic on ACTION_UP.
     */
    private int startRawX;
    private int startRawY;
    private String mType;
    private InitData initData;
    private Activity mContext;

    /**
     * The thread only posts message 1. initView therefore runs later, on the looper of the thread
     * that built this object, after the constructor has returned. Field initializers run before
     * this body, so handler already exists when the thread starts.
     */
    public AdFloatView(Activity mContext ){
        this.mContext= mContext;
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Looper.myLooper() is the constructing thread's looper, so an AdFloatView has to be created
     * on a thread that has one, such as the main thread.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initView();
                    break;
                default:
                    break;
            }
        }
    };

    private void initView() {
        initData = (InitData) DataManager.getInstance().getData("initData");

        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

        //寻找窗口管理器
        mManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // An application window type is used rather than an overlay type. NOT_FOCUSABLE with
        // NOT_TOUCH_MODAL lets keys and touches outside the panel reach the Activity.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        //设置大小
        params.width = QGSdkUtils.dp2px(mContext,280f);
        params.height = QGSdkUtils.dp2px(mContext,120f);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        //更新窗口位置
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            // 横屏
            params.x = (mScreenWidth - params.width) / 2;
            params.y = ( mScreenHeight - params.height) - QGSdkUtils.dp2px(mContext,25f);
        } else {//竖屏

            params.x = (mScreenWidth - params.width) / 2;
            params.y = ( mScreenHeight - params.height) - QGSdkUtils.dp2px(mContext,20f);
        }

        // Must come after mManager and params are set, because findViewById adds the view with
        // them.
        findViewById();
    }


    private void findViewById() {
        // Resource ids are looked up by name at runtime through QGSdkUtils.getResId, not through a
        // generated R class.
        speedView = LayoutInflater.from(mContext).inflate(QGSdkUtils.getResId(mContext,"R.layout.nut_ad_float_view"),null,false);
        linear_float_view = speedView.findViewById(QGSdkUtils.getResId(mContext,"R.id.nut_linear_float_view"));
        RelativeLayout nutRlClose = speedView.findViewById(QGSdkUtils.getResId(mContext,"R.id.nut_rl_close"));


        nutRlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFloatView();
            }
        });

        //监听view渲染完成
        ViewTreeObserver viewTreeObserver = linear_float_view.getViewTreeObserver();
        // Records the panel size once, then removes itself so later layouts do not overwrite it.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取view的宽高
                viewWidth = speedView.getWidth();
                viewHeight = speedView.getHeight();
                // 移除监听
                speedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Log.e("measuredHeight", linear_float_view.getHeight()+"");
            }
        });

        mManager.addView(speedView, params);
    }

    private void changeView(MotionEvent event) {
        switch (event.getAction()) {
            // Stores the window origin (raw point minus view-local point) and the raw down point,
            // which MOVE and UP read.
            case MotionEvent.ACTION_DOWN:
                startX = (int) event.getRawX() - (int) event.getX();
                startY = (int) event.getRawY() - (int) event.getY();
                startRawX = (int) event.getRawX();
                startRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                    params.x = (int) event.getRawX() - startX;
                    params.y = (int) event.getRawY() - startY;
                    mManager.updateViewLayout(speedView, params);
                break;
            case MotionEvent.ACTION_UP:
                int width = params.width;
                int height = params.height;
                int currentWidth = (int) event.getRawX() - startRawX;
                int currentHeight = (int) event.getRawY() - startRawY;
                // If the rectangle dragged from the down point is larger in area than the current
                // size, the panel takes that size minus 10, floored at 100x50. Example: a drag of
                // 400x300 against a panel of 200x100 gives 390x290.
                if (currentWidth * currentHeight > width * height) {
                    params.width = Math.max(100, currentWidth -10);
                    params.height = Math.max(50, currentHeight -10);
                } else {
                    params.width = Math.max(100, width + currentWidth - startRawX);
                    params.height = Math.max(50, height + currentHeight - startRawY);
                }
                // 更新布局
                mManager.updateViewLayout(speedView, params);
                break;
            default:
                break;
        }
    }


    /**
     * removeViewImmediate detaches the view synchronously. Nulling both fields makes any later
     * call a no-op.
     */
    public void hideFloatView() {
        if (mManager != null && speedView != null) {
            mManager.removeViewImmediate(speedView);
            mManager = null;
            speedView = null;
        }
    }


    Handler mHandler = new Handler(Looper.getMainLooper());
    Runnable run = new Runnable() {
        @Override
        public void run() {
            updateView();
        }
    };

    /**
     * Snaps the panel to the nearer side so that part of it hangs off screen. Example: with
     * viewWidth 300 on a 1080 px screen, the right side gives x = 930 and the left side gives 150
     * - 300 = -150.
     */
    private void updateView() {
        //横竖靠边
        if (params.x > mScreenWidth / 2) {
            params.x = mScreenWidth - viewWidth / 2;
        } else {
            params.x = viewWidth / 2 - viewWidth;
        }
        mManager.updateViewLayout(speedView, params);
    }

    /**
     * Returns 0 unless the decor view has SYSTEM_UI_FLAG_FULLSCREEN set. In fullscreen it reads
     * the status_bar_height resource id from com.android.internal.R$dimen through reflection. Any
     * reflection failure prints the stack trace and leaves 0.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        // 获取当前活动的窗口装饰视图
        View decorView = mContext.getWindow().getDecorView();

        // 获取系统 UI 可见性标志
        int uiVisibility = decorView.getSystemUiVisibility();

        // 检查是否处于全屏模式
        boolean isImmersive = (uiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
        if (isImmersive) {
            // 全屏模式下通过反射读取系统状态栏高度
            Class<?> clazz;
            try {
                clazz = Class.forName("com.android.internal.R$dimen");
                Object object = clazz.newInstance();
                Field field = clazz.getField("status_bar_height");
                int status_bar_height = (Integer) field.get(object);
                statusBarHeight = mContext.getResources().getDimensionPixelSize(status_bar_height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 非全屏模式返回 0
      return statusBarHeight;
    }

    /**
     * On API 28 and above, it returns the top safe inset when a display cutout is reported.
     * Otherwise, and also when the root insets are still null because the view is not attached, it
     * falls back to the dimen resource.
     */
    public int getStatusBarHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 获取当前设备的 DisplayCutout
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    // 获取挖孔区域（异形屏）高度
                    return cutout.getSafeInsetTop();
                }
            }
        }

        // 在非全面屏设备上获取通知栏高度
        return getTraditionalStatusBarHeight(activity);
    }

    /**
     * 获取状态栏显示状态
     */
    public boolean isStatusBarVisible(Activity activity) {
        Rect rect = new Rect();
        View decorView = activity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);
        // The top of the visible display frame is pushed down by a visible status bar, so a value
        // above 0 is read as visible.
        int statusBarHeight = rect.top;
        return statusBarHeight > 0;
    }

    /**
     *   传统获取系统状态栏高度
     */
    private int getTraditionalStatusBarHeight(Activity activity) {
        // getIdentifier returns 0 when the resource is not found, which leads to returning 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 判断当前屏幕是否有黑边
     * @return 有黑边返回true，没有黑边返回false
     */
    public boolean hasBlackBorders() {
        WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics cover the whole panel, including system bars, unlike the configuration
        // width used below.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        int widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;

        // The screen's full width in dp, against the width in dp that the app is given. Example:
        // 1080 px at density 3 is 360 dp, which is true only when the app gets less than 360 dp.
        int widthDp = Math.round(widthPixels / density);

        return widthDp != mContext.getResources().getConfiguration().screenWidthDp;
    }
    public boolean hasBlackBars () {
        Display display = mContext.getWindowManager().getDefaultDisplay();

        // 两个方法获取手机宽高，保存到结构体Rect中
        Rect rect = new Rect();
        // Both getRectSize and getMetrics are compared. The getSize values are only logged, under
        // the physical labels.
        display.getRectSize(rect);
        int displayWidth = rect.width();
        int displayHeight = rect.height();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int physicalWidth = displayMetrics.widthPixels;
        int physicalHeight = displayMetrics.heightPixels;

        Display display1 = mContext.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display1.getSize(point); // 获取屏幕实际尺寸.
        int screenWidth = point.x;
        int screenHeight = point.y;

        Log.e("hasBlackBars","displayWidth："+displayWidth + "displayHeight："+displayHeight + "physicalWidth："+screenWidth + "physicalHeight："+screenHeight);
        // True when the getRectSize area is smaller than the getMetrics size in either dimension.
        if(displayWidth < physicalWidth
                || displayHeight < physicalHeight){
            //有黑边
            return true;
        } else {
            //没有黑边
            return false;
        }
    }
}
