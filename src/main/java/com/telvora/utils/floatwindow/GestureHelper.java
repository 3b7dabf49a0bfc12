/*
 * Makes a floating overlay view draggable with one finger and resizable with a two-finger pinch,
 * by changing one shared WindowManager.LayoutParams and pushing each change through
 * updateViewLayout. The screen size is read once, when attach runs, and is used to clamp both the
 * size and the position. One touch listener passes every event to the ScaleGestureDetector first,
 * and then handles a drag only for single-pointer events. Two small arrays, captured by the
 * listener, keep the drag anchor from one event to the next.
 */
package com.telvora.utils.floatwindow;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

public class GestureHelper {
    /**
     * root must already be added to wm with this same params object, because both listeners write
     * into params and hand it back to updateViewLayout.
     */
    public static void attach(View root, WindowManager wm, WindowManager.LayoutParams params) {
        // 获取屏幕尺寸
        DisplayMetrics dm = root.getContext().getResources().getDisplayMetrics();
        // These values are captured once, so a rotation after attach does not change the clamp
        // bounds.
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels;

        // downXY holds the raw touch point where the drag started and startXY holds the window
        // position at that moment. NaN in downXY[0] means no anchor is set yet. Arrays are used
        // because the lambda can only capture effectively-final locals.
        final float[] downXY = new float[2];
        final int[] startXY = new int[2];

        // ---------------- 双指缩放 ------------------
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(root.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = detector.getScaleFactor();

                        // Example: a width of 400 with scale 1.1 gives 440. A WRAP_CONTENT width
                        // of -2 gives -2.2, which truncates to -2 and is then clamped up to 200.
                        int newWidth = (int) (params.width * scale);
                        int newHeight = (int) (params.height * scale);

                        // 限制尺寸范围
                        newWidth = Math.max(200, Math.min(newWidth, screenWidth));
                        newHeight = Math.max(200, Math.min(newHeight, screenHeight));

                        params.width = newWidth;
                        params.height = newHeight;

                        wm.updateViewLayout(root, params);
                        return true;
                    }
                }
        );

        // ---------------- 单指拖动 + 双指缩放统一处理 ----------------
        root.setOnTouchListener((v, event) -> {
            // 优先交给 scaleDetector
            scaleDetector.onTouchEvent(event);

            // Returning before the switch means multi-finger moves never drag. Without the NaN
            // reset, the next single-finger move would measure dx from the original down point and
            // the window would jump.
            if (event.getPointerCount() > 1) {
                // 多指模式，不处理拖动; the finger left after a pinch starts a new drag
                downXY[0] = Float.NaN;
                return true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because the view moves under the finger, so
                    // view-relative coordinates would shift with it.
                    downXY[0] = event.getRawX();
                    downXY[1] = event.getRawY();
                    startXY[0] = params.x;
                    startXY[1] = params.y;
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // Re-anchors at the current finger position when a pinch has cleared the
                    // anchor.
                    if (Float.isNaN(downXY[0])) {
                        downXY[0] = event.getRawX();
                        downXY[1] = event.getRawY();
                        startXY[0] = params.x;
                        startXY[1] = params.y;
                    }
                    float dx = event.getRawX() - downXY[0];
                    float dy = event.getRawY() - downXY[1];

                    int newX = startXY[0] + (int) dx;
                    int newY = startXY[1] + (int) dy;

                    // Keeps the whole view on screen. Example: a screen 1080 wide and a view 300
                    // wide give x in [0, 780]. If the view is wider than the screen, min goes
                    // negative and max pins x to 0.
                    newX = Math.max(0, Math.min(newX, screenWidth - root.getWidth()));
                    newY = Math.max(0, Math.min(newY, screenHeight - root.getHeight()));

                    params.x = newX;
                    params.y = newY;
                    wm.updateViewLayout(root, params);
                    return true;
            }
            // UP, CANCEL and other actions are not consumed.
            return false;
        });
    }
}
