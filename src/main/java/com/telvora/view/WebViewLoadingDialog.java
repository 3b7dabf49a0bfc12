package com.telvora.view;

import android.app.Dialog;
import android.content.Context;

// SKELETON (to be written)
public class WebViewLoadingDialog extends Dialog {
    public WebViewLoadingDialog(Context context) {
        super(context);
    }
}
