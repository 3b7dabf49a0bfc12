/*
 * Shows a full-window overlay, inflated from a layout, over an activity, plus helpers that measure
 * the status bar, check for letterboxing and read the top running activity. The constructor and
 * show(Activity) each start a thread whose only job is to send message 1 to handler, which runs
 * initView on the looper of the thread that built this object. initView removes any earlier
 * overlay, builds the layout params and calls findViewById, which inflates the view and adds it to
 * the window. hideFloatView undoes that; mContext, mManager, speedView and the two flags are the
 * state these steps share.
 */
package com.telvora.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvora.R;

import java.lang.reflect.Field;
import java.util.List;

public class VoucheDeleteView{
    private WindowManager mManager;
    private WindowManager.LayoutParams params;
    private Activity mContext;

    private View speedView;
    private TextView nut_tv_float_view_next;
    private RelativeLayout nut_rl_del_view,linear_speed_guide;
    private boolean isShowing;
    private String show_hide;
    private boolean isAddToWindow;//是否添加到window上

    public VoucheDeleteView(Activity mContext){
        this.mContext = mContext;
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Field initializers run before the constructor body, so this handler exists before the thread
     * posts to it; Looper.myLooper() returns null on a thread without a Looper, so the object has
     * to be built on a thread that has one.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initView();
                    break;
            }
        }
    };

    private void initView() {
        // An overlay still attached from an earlier build is taken off first.
        hideFloatView();
        // Set before the finishing check below, so it can be true while isAddToWindow stays false.
        isShowing = true;
        mManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                PixelFormat.TRANSLUCENT);
        // These overwrite the wrap-content sizes given above, so the overlay covers the whole
        // window.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        findViewById();
    }

    private void findViewById() {
        speedView = LayoutInflater.from(mContext).inflate(R.layout.nut_voucher_floatview_guide_view_delete, null, false);
        LinearLayout nut_ll_bottom = speedView.findViewById(R.id.nut_ll_bottom);
        RippleView view = speedView.findViewById(R.id.nut_rippleview);
        nut_rl_del_view =speedView.findViewById(R.id.nut_rl_del_view);


        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#00000000"));
        gd.setColor(Color.parseColor("#ff000000"));
        gd.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        gd.setAlpha(100);
        // BOTTOM_TOP with black first puts black at the bottom edge, fading to transparent at the
        // top.
        GradientDrawable mGroupBg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{Color.BLACK, Color.TRANSPARENT});

        nut_ll_bottom.setBackground(mGroupBg);


        // An activity that is finishing or destroyed cannot take a new window, so the view is only
        // added otherwise, and isAddToWindow records whether hideFloatView must remove it.
        if (!mContext.isFinishing() && !mContext.isDestroyed()) {
            mManager.addView(speedView, params);
            isAddToWindow = true;
        }
    }


    public void show(Activity mContext) {
        // Replaced before the message is sent, so initView builds the overlay against this
        // activity.
        this.mContext = mContext;
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }).start();

    }


    public boolean isShowing() {
        return isShowing;
    }

    public void hideFloatView() {
        // Acts only while both are set; clearing them at the end makes a second call do nothing.
        if (mManager != null && speedView != null) {
            isShowing = false;
            if (isAddToWindow) {
                // Removes the view synchronously, so it is gone before initView adds a new one.
                mManager.removeViewImmediate(speedView);
                isAddToWindow = false;
            }
            mManager = null;
            speedView = null;
        }
    }


    private int getStatusBarHeight() {
        View v = this.mContext.getWindow().getDecorView();
        boolean isFullScreen = (v.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
        int statusBarHeight = 0;
        // Returns 0 unless SYSTEM_UI_FLAG_FULLSCREEN is set; only then is the height read by
        // reflection, and any exception leaves it at 0.
        if (!isFullScreen) {
            return statusBarHeight;
        } else {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer)field.get(o);
                statusBarHeight = mContext.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return statusBarHeight;
        }
    }

    public int getStatusBarHeight(Activity activity) {
        // On Android P and later the top safe inset of a display cutout is used; with no insets
        // yet or no cutout, the resource value below applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decorView = activity.getWindow().getDecorView();
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
                DisplayCutout cutout = rootWindowInsets.getDisplayCutout();
                if (cutout != null) {
                    return cutout.getSafeInsetTop();
                }
            }
        }
        return getTraditionalStatusBarHeight(activity);
    }

    public boolean isStatusBarVisible(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The visible frame starts below the status bar when one is shown, so a top above 0 counts
        // as visible.
        return rect.top > 0;
    }

    private int getTraditionalStatusBarHeight(Activity activity) {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen does not exist, which leaves the result at 0.
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    public boolean hasBlackBorders() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics covers the whole display, including areas held by system bars, whereas
        // screenWidthDp is the width given to the app.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        int screenWidth = displayMetrics.widthPixels;
        float dpi =  displayMetrics.density;

        // The width is converted to dp and set against the width in dp that the app is given. For
        // example, 1080 px at density 3 gives 360, so the result is true when the app gets less.
        int realWidth = Math.round(screenWidth / dpi);

        return !(realWidth == mContext.getResources().getConfiguration().screenWidthDp);
    }

    public  boolean hasBlackBars(){
        Display display = mContext.getWindowManager().getDefaultDisplay();
        Rect realBounds = new Rect();
        display.getRectSize(realBounds);

        int displayWidth = realBounds.width();
        int displayHeight = realBounds.height();

        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The comparison below uses these metrics, while the realSize values are only logged.
        int physicalWidth = metrics.widthPixels;
        int physicalHeight = metrics.heightPixels;

        Display realDisplay = mContext.getWindowManager().getDefaultDisplay();
        Point realSize  = new Point();
        realDisplay.getSize(realSize);
        int screenWidth = realSize.x;
        int screenHeight = realSize.y;

        Log.e("hasBlackBars","displayWidth："+displayWidth+"displayHeight："+displayHeight+
                "physicalWidth："+screenWidth+"physicalHeight："+screenHeight);

        // 判断displayWidth和physicalWidth，displayHeight和physicalHeight是否相等即可
        if (displayWidth < physicalWidth || displayHeight < physicalHeight) {
            // 存在黑边
            return true;
        } else {
            // 不存在黑边
            return false;
        }
    }

    public boolean isActivityRunning(Context context, Class<?> cls) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent, and only its top activity is compared by
        // full class name.
        List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(1);
        if (!task.isEmpty()) {
            ComponentName componentName = task.get(0).topActivity;
            if (componentName.getClassName().equals(cls.getName())) {
                return true;
            }
        }
        return false;
    }
}
