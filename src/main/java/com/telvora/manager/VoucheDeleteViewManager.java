package com.telvora.manager;

import android.app.Activity;

// SKELETON (to be written)
public class VoucheDeleteViewManager {
    private static final VoucheDeleteViewManager instance = new VoucheDeleteViewManager();
    public boolean isInit;
    public static VoucheDeleteViewManager getInstance() { return instance; }
    public void init(Activity activity) {}
    public void show() {}
    public void hide() {}
    public boolean isShowing() { return false; }
}
