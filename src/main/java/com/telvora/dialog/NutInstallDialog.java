/*
 * Builds an install prompt as an overlay view rather than a window. The constructor inflates the
 * layout once from the plugin's context, show() attaches it on top of the activity's content
 * frame, and dismiss() detaches it. The chainable setters fill text into whichever views the
 * layout provides and skip ids it lacks. Clicks go through one handler to the registered callback.
 * Confirm and cancel also remove the overlay, while the known button leaves it in place.
 */
package com.telvora.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvora.R;
import com.qihoo360.replugin.RePlugin;

public class NutInstallDialog implements View.OnClickListener {
    private final View mContentView;
    private TextView tvConfirm, tvCancel, tvKnown;
    private final Activity mActivity;
    private TextView tvTitle, tvDialogMsg;
    private LinearLayout llWxConfirm;
    private RelativeLayout rlCheckConfirm;
    private String mTargetPackageId;
    private final String mPluginName = "nut-plug";

    public NutInstallDialog(Activity activity) {
        this.mActivity = activity;
        mTargetPackageId = "com.telvora";

        // 从插件上下文获取布局
        Context pluginContext = RePlugin.fetchContext(mPluginName);
        LayoutInflater layoutInflater = LayoutInflater.from(pluginContext);
        // Inflated with a null parent, so the view gets its layout params only when show() adds it
        // to the content frame.
        mContentView = layoutInflater.inflate(R.layout.nut_dialog_to_install, null);

        initViews(mContentView);
    }

    private void initViews(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        tvDialogMsg = view.findViewById(R.id.tv_dialog_msg);
        tvConfirm = view.findViewById(R.id.tv_confirm);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvKnown = view.findViewById(R.id.tv_known);
        llWxConfirm = view.findViewById(R.id.ll_wx_confirm);
        rlCheckConfirm = view.findViewById(R.id.rl_check_confirm);
        // The null checks let a layout that omits a button still work; that button then never
        // reports clicks.
        if (tvConfirm != null) tvConfirm.setOnClickListener(this);
        if (tvCancel != null) tvCancel.setOnClickListener(this);
        if (tvKnown != null) tvKnown.setOnClickListener(this);
    }

    // 显示弹窗
    public void show() {
        if (mContentView == null) {
            Log.e("NutInstallDialog", "show() failed: mContentView is null");
            return;
        }
        // The content frame is looked up on the calling thread, before the UI-thread block runs.
        ViewGroup root = mActivity.findViewById(android.R.id.content);
        // The detach and the add both run on the UI thread, in order, so a second show() takes
        // the overlay off its parent before adding it again.
        mActivity.runOnUiThread(() -> {
            // 移除可能存在的旧视图
            if (mContentView.getParent() != null) {
                ((ViewGroup)mContentView.getParent()).removeView(mContentView);
            }
            root.addView(mContentView); // 直接添加
            Log.e("NutInstallDialog", "show() 添加布局到root");
            // Moving the view to the end of root's children keeps the overlay drawn above the
            // activity's own content, even if other children were added after it.
            mContentView.bringToFront();
            root.requestLayout();
            root.invalidate();
        });
    }

    // 隐藏弹窗
    public void dismiss() {
        if (mContentView == null) return;
        mActivity.runOnUiThread(() -> {
            ViewGroup root = mActivity.findViewById(android.R.id.content);
            // If the view is not a child of root, removeView leaves root unchanged, so a repeated
            // dismiss() has no effect.
            root.removeView(mContentView); // 直接移除
        });
    }

    @Override
    public void onClick(View view) {
        // With no callback set, every click is ignored, including confirm and cancel, so the
        // overlay stays up until dismiss() is called directly.
        if (mListener == null) return;
        int viewId = view.getId();
        if (tvConfirm != null && viewId == tvConfirm.getId()) {
            mListener.onConfirm();
            dismiss();
        } else if (tvCancel != null && viewId == tvCancel.getId()) {
            mListener.onCancel();
            dismiss();
        }else if (tvKnown != null && viewId == tvKnown.getId()) {
            // The known button only notifies, without dismissing, so the caller decides whether
            // the overlay goes away.
            mListener.onKnown();
        }
    }

    // 设置标题
    public NutInstallDialog setTitle(String title) {
        if (tvTitle != null) tvTitle.setText(title);
        // A title equal to this fixed prompt text swaps the confirm rows: the wx confirm row is
        // hidden and the check-confirm row is shown. Other titles leave both rows as the layout
        // set them, and nothing here switches them back.
        if ("温馨提示".equals(title)){
            if (llWxConfirm != null) llWxConfirm.setVisibility(View.GONE);
            if (rlCheckConfirm != null) rlCheckConfirm.setVisibility(View.VISIBLE);
        }
        return this;
    }

    // 设置取消按钮文本
    public NutInstallDialog setCancelText(String cancelText) {
        if (tvCancel != null) tvCancel.setText(cancelText);
        return this;
    }

    // 设置确认按钮文本
    public NutInstallDialog setConfirmText(String confirmText) {
        if (tvConfirm != null) tvConfirm.setText(confirmText);
        return this;
    }

    // 设置内容文本
    public NutInstallDialog setMessage(String message) {
        if (tvDialogMsg != null) tvDialogMsg.setText(message);
        return this;
    }

    // 设置点击监听
    public NutInstallDialog setCallback(OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * Stays null until setCallback is called, and onClick treats null as having no callback.
     */
    private OnClickListener mListener;
    public interface OnClickListener {
        void onCancel();
        void onConfirm();
        void onKnown();
    }
}
