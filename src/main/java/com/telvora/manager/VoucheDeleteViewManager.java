/*
 * Keeps one delete-area view for the whole process, made for the activity given to init; init must
 * run before show.
 */
package com.telvora.manager;

import android.app.Activity;

import com.telvora.view.VoucheDeleteView;

/**
 * 礼包浮窗拖到底部时显示的删除区域
 */
public class VoucheDeleteViewManager {
    private static final VoucheDeleteViewManager instance = new VoucheDeleteViewManager();
    public boolean isInit;
    private Activity activity;
    private VoucheDeleteView voucheDeleteView;

    public static VoucheDeleteViewManager getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        isInit = true;
    }

    public void show() {
        if (voucheDeleteView == null) {
            // The first show only constructs the view; later calls show the existing view on the
            // stored activity.
            voucheDeleteView = new VoucheDeleteView(activity);
        } else {
            voucheDeleteView.show(activity);
        }
    }

    public void hide() {
        if (voucheDeleteView != null) {
            voucheDeleteView.hideFloatView();
        }
    }

    public boolean isShowing() {
        // False before the first show.
        return voucheDeleteView != null && voucheDeleteView.isShowing();
    }
}
