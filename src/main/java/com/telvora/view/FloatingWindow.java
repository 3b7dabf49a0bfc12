/*
 * Opens a plain overlay window, a blue LinearLayout with a red 24 dp strip at the top, that can be
 * moved by dragging the strip and resized by dragging anywhere else on it. Both touch listeners
 * edit the same params and apply them with updateViewLayout. The constructor adds the window at
 * once, and removeFloatingView takes it away.
 */
package com.telvora.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class FloatingWindow {
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private LinearLayout floatingView;

    public FloatingWindow(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // 设置WindowManager布局参数
        params = new WindowManager.LayoutParams();
        // An overlay needs the permission to draw over other apps; Android 8.0 and later take only
        // TYPE_APPLICATION_OVERLAY for it.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // No width or height is set, so the window keeps the default MATCH_PARENT size of
        // WindowManager.LayoutParams until it is resized.
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the window beneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.TOP | Gravity.START;

        // 创建悬浮窗视图
        floatingView = new LinearLayout(context);
        floatingView.setBackgroundColor(0xFF0000FF); // 蓝色背景
        View dragHandle = new View(context);
        dragHandle.setBackgroundColor(0xFFFF0000); // 红色背景作为拖动手柄
        // The strip height is 24 dp converted with the screen density, e.g. 72 px at density 3.
        floatingView.addView(dragHandle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (24 * context.getResources().getDisplayMetrics().density)));

        // 给拖动手柄添加触摸事件
        dragHandle.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Dragging uses raw screen coordinates, because the window moves under the
                        // finger and view-local coordinates would shift with it.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // The strip consumes its own touches, so a drag on it never reaches the
                        // resize listener on the parent.
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(floatingView, params);
                        return true;
                }
                return false;
            }
        });

        // 给悬浮窗添加触摸事件
        floatingView.setOnTouchListener(new View.OnTouchListener() {
            private int initialWidth;
            private int initialHeight;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Resizing uses view-local coordinates, which stay valid because the
                        // window's top-left corner does not move; e.g. width 600 touched at x 500
                        // and moved to 550 becomes 650. The new sizes are not clamped.
                        initialWidth = floatingView.getWidth();
                        initialHeight = floatingView.getHeight();
                        initialTouchX = event.getX();
                        initialTouchY = event.getY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        params.width = initialWidth + (int) (event.getX() - initialTouchX);
                        params.height = initialHeight + (int) (event.getY() - initialTouchY);
                        windowManager.updateViewLayout(floatingView, params);
                        return true;
                }
                return false;
            }
        });

        windowManager.addView(floatingView, params);
    }

    public void removeFloatingView() {
        // Removes the window that the constructor added.
        windowManager.removeView(floatingView);
    }
}
