package com.telvora.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

// SKELETON (to be written)
public abstract class AlertDialog extends Dialog {
    public AlertDialog(Activity activity, View view, String title, String message, String leftText, String rightText) {
        super(activity);
    }

    public abstract void onDismiss();

    public void setClickListener(onClick click) {
    }

    public void hideClose() {
    }

    public interface onClick {
        void onLeftClick();

        void onRightClick();
    }
}
