/*
 * A draggable overlay view, inflated from a layout resource and added to the window manager as an
 * application-level window. Each drag first shifts the view's own translation within two thirds of
 * its width and height, and only the leftover motion moves the window position, which is kept on
 * screen. The touch listener, show and the lazy measuring step all share the cached size and the
 * layout params. Call show to attach the view and dismiss to remove it.
 */
package com.telvora.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.telvora.utils.QGSdkUtils;

/**
 * 悬浮view
 */
public class FloatView extends FrameLayout {
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;

    /**
     * Zero means the view has not been measured yet; ensureMeasured fills both values.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * Read once in the constructor and used as the bounds for window placement.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Snapshot taken at ACTION_DOWN; each move is computed from this start point rather than step
     * by step, so rounding errors do not build up.
     */
    private float downRawX;
    private float downRawY;
    private int initialLayoutX;
    private int initialLayoutY;
    private float initialTransX;
    private float initialTransY;
    private View mContentView;

    public FloatView(Context context) {
        super(context);
        mContentView = inflate(context, QGSdkUtils.getResId(context, "R.layout.nut_cloudgame_set_floatview"), this);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // With START|TOP gravity, x and y are offsets from the top-left corner, which the move
        // clamping relies on.
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        mLayoutParams.x = 100;
        mLayoutParams.y = 200;

        initTouch();
    }

    /**
     * Measures with the screen size as an upper limit and falls back to 100 if a dimension is
     * still zero. It runs on every touch event and once after show, so it only does work while a
     * size is missing.
     */
    private void ensureMeasured() {
        if (viewWidth == 0 || viewHeight == 0) {
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.AT_MOST);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST);
            measure(widthMeasureSpec, heightMeasureSpec);
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            if (viewWidth == 0) viewWidth = 100;
            if (viewHeight == 0) viewHeight = 100;
        }
    }

    private void initTouch() {
        setClickable(true);
        setFocusable(true);

        setOnTouchListener((v, event) -> {
            ensureMeasured();

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();

                    initialLayoutX = mLayoutParams.x;
                    initialLayoutY = mLayoutParams.y;

                    initialTransX = getTranslationX();
                    initialTransY = getTranslationY();
                    return true;

                case MotionEvent.ACTION_MOVE: {
                    float curRawX = event.getRawX();
                    float curRawY = event.getRawY();

                    float dx = curRawX - downRawX;
                    float dy = curRawY - downRawY;

                    // 先在视图宽高 2/3 范围内平移，剩余位移再移动窗口位置
                    float maxOutX = viewWidth * 2f / 3f;
                    float maxOutY = viewHeight * 2f / 3f;

                    float targetTransX = initialTransX + dx;
                    float targetTransY = initialTransY + dy;

                    float clampedTransX = clamp(targetTransX, -maxOutX, maxOutX);
                    float clampedTransY = clamp(targetTransY, -maxOutY, maxOutY);

                    float appliedTransDX = clampedTransX - initialTransX;
                    float appliedTransDY = clampedTransY - initialTransY;

                    float remainingDX = dx - appliedTransDX;
                    float remainingDY = dy - appliedTransDY;

                    int newLayoutX = initialLayoutX + Math.round(remainingDX);
                    int newLayoutY = initialLayoutY + Math.round(remainingDY);


                    // When the view is wider than the screen, the upper bound is negative; the
                    // second check runs last and wins, so x becomes negative.
                    if (newLayoutX < 0) newLayoutX = 0;
                    if (newLayoutX > screenWidth - viewWidth)
                        newLayoutX = screenWidth - viewWidth;
                    if (newLayoutY < 0) newLayoutY = 0;
                    if (newLayoutY > screenHeight - viewHeight)
                        newLayoutY = screenHeight - viewHeight;

                    setTranslationX(clampedTransX);
                    setTranslationY(clampedTransY);

                    mLayoutParams.x = newLayoutX;
                    mLayoutParams.y = newLayoutY;
                    // The update can throw if the view is not attached. The error is printed and
                    // the move is still consumed.
                    try {
                        mWindowManager.updateViewLayout(this, mLayoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // Release and cancel are consumed, and the last position stays as it is.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    return true;
                default:
                    return false;
            }
        });
    }
    /**
     * The parent check stops a second add. The posted call measures the view once it has been
     * attached.
     */
    public void show() {
        if (getParent() == null) {
            mWindowManager.addView(this, mLayoutParams);
            post(this::ensureMeasured);
        }
    }
    public void dismiss() {
        if (getParent() != null) {
            try {
                mWindowManager.removeView(this);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Expects min ≤ max, which holds here because both limits come from non-negative sizes.
     */
    private float clamp(float val, float min, float max) {
        if (val < min) return min;
        if (val > max) return max;
        return val;
    }
}
