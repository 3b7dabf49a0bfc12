package com.telvora.view;

import android.app.Activity;
import android.view.View;

// SKELETON (to be written)
public class VoucherGuideView {
    public VoucherGuideView(Activity activity, String step, View anchor) {}
}
