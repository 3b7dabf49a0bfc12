/*
 * Shows a non-cancellable dialog with a frame animation centered over a light dim. The animation
 * starts in the constructor, so it runs from creation rather than from show().
 */
package com.telvora.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telvora.R;

public class LoadingDialog extends Dialog {

    private ImageView img;
    private AnimationDrawable animationDrawable;

    public LoadingDialog(Context context) {
        // Built on the caller's activity, whose window token the dialog needs to show.
        super(context, R.style.qg_dialog_style_fullscreen);
        setContentView(R.layout.qg_loading_dialog);

        img = findViewById(R.id.qg_loading_dialog_img);
        img.setBackgroundResource(R.drawable.qg_loading_dialog_anim);
        animationDrawable = (AnimationDrawable) img.getBackground();

        setCancelable(false);
        // Neither the back key nor an outside tap dismisses it, so the caller has to dismiss it.
        setCanceledOnTouchOutside(false);

        getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims what lies behind by 20%, which takes effect only if dimming behind is enabled, e.g.
        // by the style.
        lp.dimAmount = 0.2f;
        getWindow().setAttributes(lp);

        animationDrawable.start();

    }
}
