/*
 * Shows a bottom-anchored, full-width dialog whose layout and view ids are resolved by name in
 * onCreate. They come from the plugin's resources when the plugin context is available, and from
 * the dialog's own context otherwise. Only the confirm button is wired: it notifies the callback
 * and closes the dialog.
 */
package com.telvora.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo360.replugin.RePlugin;

public class NutStandardDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;
    private TextView tvConfirm;
    private TextView tvTitle, tvMsg;
    private OnClickListener mListener;
    private String mTargetPackageId = "com.telvora";

    public NutStandardDialog(Activity activity) {
        // Theme_Panel gives a bare window; onCreate sets the content, gravity and size.
        super(activity, android.R.style.Theme_Panel);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       Context pluginContext = RePlugin.fetchContext("nut-plug");
       Resources resources;
       // The resources and the inflater must come from the same context, so a layout id resolved
       // from the plugin's resources is also inflated with the plugin context.
       if (pluginContext != null)
           resources = pluginContext.getResources();
       else
           resources = getContext().getResources();

        // Lookup is by name in a fixed package. A result of 0 means not found, and the dialog
        // closes itself instead of showing with no content: show() is still under way here, so
        // the dismiss is posted to run once it is shown.
        int layoutId = resources.getIdentifier("nut_dialog_to_install", "layout", "com.qihoo360.replugin.sample.demo3");
        if (layoutId == 0) {
            getWindow().getDecorView().post(this::dismiss);
            return;
        }
        View contentView = LayoutInflater.from(pluginContext != null ? pluginContext : getContext())
                .inflate(layoutId, null);
        setContentView(contentView);
        // 设置弹窗宽度和背景
        Window window = getWindow();
        if (window != null) {
            // 设置全屏宽度
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Width MATCH_PARENT, height WRAP_CONTENT and bottom gravity make the dialog span the
            // screen width and sit at the lower edge, sized to its content.
            window.setAttributes(params);
            // 设置透明背景（避免系统默认背景）
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        initViews(contentView,resources);
    }

    private void initViews(View view,Resources resources) {
        // 初始化控件
        tvTitle = view.findViewById(resources.getIdentifier("tv_title", "id", "com.qihoo360.replugin.sample.demo3"));
        tvMsg = view.findViewById(resources.getIdentifier("tv_dialog_msg", "id", "com.qihoo360.replugin.sample.demo3"));
        tvConfirm = view.findViewById(resources.getIdentifier("tv_confirm", "id", "com.qihoo360.replugin.sample.demo3"));
        // 设置点击监听
        if (tvConfirm != null) {
            tvConfirm.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // With no callback set, the confirm button does nothing, not even dismiss.
        if (mListener == null) return;
        // Compared by reference with the bound view, so only the confirm button reaches the
        // callback.
        if (v == tvConfirm) {
            mListener.onConfirm();
            dismiss(); // 关闭弹窗
        }
    }

    // 事件回调接口
    public interface OnClickListener {
        void onCancel();
        void onConfirm();
    }

    // 设置回调
    public void setCallback(OnClickListener listener) {
        this.mListener = listener;
    }

}
