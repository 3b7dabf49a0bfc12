package com.telvora.dialog;

import android.content.Context;
import android.view.View;

// SKELETON (to be written)
public class BaseDialog {
    public static final int ANIM_BOTTOM = 0;

    public abstract static class Builder<B extends Builder<?>> implements View.OnClickListener {
        public Builder(Context context) {}
        public B setContentView(int id) { return null; }
        public <V extends View> V findViewById(int id) { return null; }
        public B setAnimStyle(int id) { return null; }
        public B setCancelable(boolean c) { return null; }
        public void show() {}
        public void dismiss() {}
        @Override public void onClick(View v) {}
    }
}
