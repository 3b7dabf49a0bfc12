package com.telvora.utils.floatwindow;

import android.content.Context;

// SKELETON (to be written)
public class FloatWindowUtils {
    public static void stopFloatService(Context context) {}
}
