/*
 * Stand-in for the repackaged copy of Glide that the plug-in ships: the members its code calls,
 * each handing on to the real Glide (com.github.bumptech.glide).
 */
package com.mybumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager(com.bumptech.glide.Glide.with(context));
    }
}
