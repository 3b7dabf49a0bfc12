package com.telvora.view;

import android.app.Dialog;
import android.content.Context;

import com.telvora.R;

/**
 * Shows IosProgressView while a web page loads; whoever shows it dismisses it once the page has
 * loaded.
 */
public class WebViewLoadingDialog extends Dialog {

    public WebViewLoadingDialog(Context context) {
        super(context, R.style.qg_dialog_style_fullscreen);
        setContentView(R.layout.qg_webview_loading_dialog);
        // The view's default 20dp dots would crowd a 64dp ring.
        ((IosProgressView) findViewById(R.id.qg_webview_loading_progress)).setDotRadius(4);
    }
}
