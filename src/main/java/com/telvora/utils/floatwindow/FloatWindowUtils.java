package com.telvora.utils.floatwindow;

import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops FloatWindowService, which holds the small window while it runs.
 */
public class FloatWindowUtils {
    public static void startFloatService(Context context) {
        context.startService(new Intent(context, FloatWindowService.class));
    }

    public static void stopFloatService(Context context) {
        context.stopService(new Intent(context, FloatWindowService.class));
    }
}
