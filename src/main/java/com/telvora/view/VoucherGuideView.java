/*
 * Adds a full-screen translucent guide layer through the activity's WindowManager as soon as it is
 * constructed. Its next button removes the layer again through the same manager, which the click
 * listener captures together with the view.
 */
package com.telvora.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.telvora.R;

/**
 * 礼包浮窗的首次引导：盖在游戏上的一层，点击按钮后移除
 */
public class VoucherGuideView {

    public VoucherGuideView(Activity activity, String step, View anchor) {
        final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final View guideView = LayoutInflater.from(activity).inflate(R.layout.nut_voucher_float_guide_view, null, false);
        guideView.findViewById(R.id.nut_tv_float_view_next).setOnClickListener(v -> windowManager.removeView(guideView));

        // The window fills the screen in both directions, uses an application-range type at the
        // top of that range and is translucent. FLAG_NOT_FOCUSABLE leaves key input with the
        // game's own window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(guideView, params);
    }
}
