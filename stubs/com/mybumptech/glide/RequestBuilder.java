/*
 * Stand-in for the repackaged Glide's RequestBuilder: hands on to the real Glide.
 */
package com.mybumptech.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.mybumptech.glide.request.RequestOptions;
import com.mybumptech.glide.request.target.SimpleTarget;

public class RequestBuilder<T> {
    private final com.bumptech.glide.RequestBuilder<T> real;

    RequestBuilder(com.bumptech.glide.RequestBuilder<T> real) {
        this.real = real;
    }

    public RequestBuilder<T> load(String url) {
        return new RequestBuilder<>(real.load(url));
    }

    public RequestBuilder<T> apply(RequestOptions options) {
        return new RequestBuilder<>(real.apply(options.real));
    }

    public void into(ImageView view) {
        real.into(view);
    }

    public void into(final SimpleTarget<T> target) {
        real.into(new CustomTarget<T>() {
            @Override
            public void onResourceReady(T resource, com.bumptech.glide.request.transition.Transition<? super T> transition) {
                // the plug-in's Transition has no members its code calls, so none is handed on
                target.onResourceReady(resource, null);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
