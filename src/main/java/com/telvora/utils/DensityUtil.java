package com.telvora.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

    /** dp to whole pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The sp value that gives the same pixels as dp, for setTextSize. */
    public static float dpToSp(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * metrics.density / metrics.scaledDensity;
    }
}
