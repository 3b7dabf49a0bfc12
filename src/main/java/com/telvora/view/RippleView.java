package com.telvora.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON (to be written)
public class RippleView extends View {
    public RippleView(Context context, AttributeSet attrs) { super(context, attrs); }
}
