/*
 * Full-width dialog pinned to the bottom, built through Builder: setContentView inflates the
 * layout, the setters configure it, and show builds the dialog on first use and reuses it after
 * that.
 */
package com.telvora.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.telvora.R;

/**
 * A dialog at the bottom of the screen, full width, built by its Builder.
 */
public class BaseDialog extends Dialog {
    /** 从底部弹出 */
    public static final int ANIM_BOTTOM = R.style.nut_anim_bottom;

    public BaseDialog(Context context) {
        super(context, R.style.qg_dialog_style_fullscreen);
    }

    /**
     * Self-typed builder: B is the subclass, so the chained setters return the subclass type to
     * the caller.
     */
    public abstract static class Builder<B extends Builder<?>> implements View.OnClickListener {
        private final Context mContext;
        private View mContentView;
        private BaseDialog mDialog;
        /**
         * Slides in from the bottom unless setAnimStyle is called before the first show.
         */
        private int mAnimStyle = ANIM_BOTTOM;
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        @SuppressWarnings("unchecked")
        public B setContentView(int id) {
            // inflated into a stand-in parent so the layout's own root params are kept
            mContentView = LayoutInflater.from(mContext).inflate(id, new FrameLayout(mContext), false);
            return (B) this;
        }

        /**
         * Works only after setContentView, because until then mContentView is null.
         */
        public <V extends View> V findViewById(int id) {
            return mContentView.findViewById(id);
        }

        @SuppressWarnings("unchecked")
        public B setAnimStyle(int id) {
            mAnimStyle = id;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return (B) this;
        }

        public void show() {
            // Gravity, size and animation are applied only when the dialog is first built, so
            // setAnimStyle or setContentView after the first show has no effect. Cancelable is
            // applied on every show.
            if (mDialog == null) {
                mDialog = new BaseDialog(mContext);
                mDialog.setContentView(mContentView);
                Window window = mDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                // MATCH_PARENT width with bottom gravity makes the dialog span the full screen
                // width, while its height follows the content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setWindowAnimations(mAnimStyle);
            }
            mDialog.setCancelable(mCancelable);
            mDialog.show();
        }

        /**
         * Hides the dialog but keeps it, so a later show reopens the same instance.
         */
        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }
}
