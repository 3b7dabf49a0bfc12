/*
 * Shows an install prompt by inflating a plugin-supplied layout straight into the host activity's
 * content view, not a separate window, and sends its button taps to a caller-supplied listener.
 * The constructor inflates, attaches and wires clicks in one go, so the prompt is on screen as
 * soon as a Builder exists. The setters then fill in the title, message and button text. Cancel
 * and confirm remove the view before notifying, while the known button only reports the tap.
 */
package com.telvora.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvora.R;
import com.telvora.dialog.aop.SingleClick;
import com.qihoo360.replugin.RePlugin;

public final class ToInstallDialog {
    public static final class Builder
            extends BaseDialog.Builder<Builder> {
        private Context mContext;
        private final Activity activity;
        private final View contentView;
        private final TextView tvCancel;
        private final TextView tvConfirm;
        private final TextView tvKnown;
        private final TextView tvDialogMsg;
        private final TextView tvTitle;
        private final LinearLayout llWxConfirm;
        private final RelativeLayout rlCheckConfirm;
        private OnClick onItemClick;
        private boolean mForceUpdate;

        public Builder(Context context) {
            super(context);
            mContext = context;
            // The cast throws ClassCastException unless the context is an Activity; the activity
            // is kept because dismiss needs its content view later.
            activity = (Activity) context;
            ViewGroup vp = activity.findViewById(android.R.id.content);
            // The layout lives in the plugin, so inflate it with the plugin's context
            Context mPluginContext = RePlugin.fetchContext("nut-plug");
            LayoutInflater inflater = LayoutInflater.from(mPluginContext);
            // Passing vp with attachToRoot false gives the view layout params from the content
            // root without attaching it, so the addView that follows is the only attach.
            contentView = inflater.inflate(R.layout.nut_dialog_to_install, vp, false);
            vp.addView(contentView);
            setAnimStyle(BaseDialog.ANIM_BOTTOM);
            // Starts non-cancelable; setForceUpdate(false) turns cancelling back on.
            setCancelable(false);
            tvCancel = contentView.findViewById(R.id.tv_cancel);
            tvConfirm = contentView.findViewById(R.id.tv_confirm);
            tvKnown = contentView.findViewById(R.id.tv_known);
            tvDialogMsg = contentView.findViewById(R.id.tv_dialog_msg);
            tvTitle = contentView.findViewById(R.id.tv_title);
            llWxConfirm = contentView.findViewById(R.id.ll_wx_confirm);
            rlCheckConfirm = contentView.findViewById(R.id.rl_check_confirm);
            // The Builder itself is the click listener, so all three buttons land in onClick.
            tvCancel.setOnClickListener(this);
            tvConfirm.setOnClickListener(this);
            tvKnown.setOnClickListener(this);


        }

        public void setContent(Activity activity) {
            this.mContext = activity;
        }

        public Builder setMessage(CharSequence msg) {
            // msg must be non-null, since toString is called on it.
            tvDialogMsg.setText(msg.toString());
            return this;
        }

        public Builder setConfirmMsg(CharSequence msg) {
            tvConfirm.setText(msg.toString());
            return this;
        }


        public Builder setForceUpdate(boolean forceUpdate) {
            mForceUpdate = forceUpdate;
            // A forced update is non-cancelable and any other is cancelable, which overrides the
            // constructor's default either way.
            setCancelable(!forceUpdate);
            return this;
        }

        public Builder setTitle(String name) {
            tvTitle.setText(name);
            // Only this exact title shows rlCheckConfirm and hides llWxConfirm; any other title,
            // near matches included, gets the reverse. name must be non-null, because equals is
            // called on it.
            if (name.equals("温馨提示")) {
                //常规
                llWxConfirm.setVisibility(View.GONE);
                rlCheckConfirm.setVisibility(View.VISIBLE);
            } else {
                //微信
                llWxConfirm.setVisibility(View.VISIBLE);
                rlCheckConfirm.setVisibility(View.GONE);
            }

            return this;
        }


        @Override
        public void dismiss() {
            // Looks the content root up again rather than caching it; removing the view is all
            // this dismiss does, and it never calls the base implementation.
            ViewGroup vp = activity.findViewById(android.R.id.content);
            if (vp != null && contentView != null) {
                vp.removeView(contentView);
            }
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            // These are separate ifs, not else-if, but the button ids differ, so at most one
            // branch runs. onItemClick must be set before any tap because each branch calls it
            // without a check.
            if (view.getId() == tvCancel.getId()) {
                dismiss();
                onItemClick.onCancelClick();
            }
            if (view.getId() == tvConfirm.getId()) {
                dismiss();
                onItemClick.onConfirmClick();
            }
            // Matches by resource id rather than by field, to the same effect; this branch leaves
            // the view attached.
            if (view.getId() == R.id.tv_known) {
                onItemClick.onKnownClick();
            }
        }

        private int getScreenHeight(Activity context) {
            DisplayMetrics dm = new DisplayMetrics();
            // Fills dm from the activity's default display, so heightPixels is that display's
            // height in raw pixels.
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm.heightPixels;
        }

        public void setOnClickListener(OnClick onClick) {
            onItemClick = onClick;
        }

        /**
         * Callbacks for the three buttons; a handled tap triggers exactly one of them.
         */
        public interface OnClick {
            void onCancelClick();

            void onConfirmClick();

            void onKnownClick();
        }
    }
}
