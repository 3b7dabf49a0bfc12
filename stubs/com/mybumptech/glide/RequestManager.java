/*
 * Stand-in for the repackaged Glide's RequestManager: hands on to the real Glide.
 */
package com.mybumptech.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class RequestManager {
    private final com.bumptech.glide.RequestManager real;

    RequestManager(com.bumptech.glide.RequestManager real) {
        this.real = real;
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(real.asBitmap());
    }

    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<>(real.load(url));
    }

    public RequestBuilder<Drawable> load(int resourceId) {
        return new RequestBuilder<>(real.load(resourceId));
    }
}
