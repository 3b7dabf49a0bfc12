/*
 * Throttles dialog display. Both show overloads share one static timestamp, so a dialog or
 * DialogFragment asked to show within 800 ms of the last accepted show is dropped silently.
 */
package com.telvora.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;

/**
 * <p>描述：防止控制快速显示弹框的问题</p>
 */
public class NoDoubleUtils {
    /** 最多秒数内只能弹框一次 */
    private static long MIN_CLICK_DELAY_TIME = 800;
    private static long lastClickTime = 0;

    public static void show(Dialog dialog) {
        long currentTime = System.currentTimeMillis();
        // The test is strict. With the last show at 1000 ms, a call at 1800 ms is dropped and a
        // call at 1801 ms goes through. The timestamp moves only on accepted shows.
        if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            dialog.show();
        }
    }
    public static void show(DialogFragment dialogFragment, FragmentManager fragmentManager, String tag) {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            dialogFragment.show(fragmentManager, tag);
        }
    }

}
