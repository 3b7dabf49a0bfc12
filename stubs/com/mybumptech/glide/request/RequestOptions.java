/*
 * Stand-in for the repackaged Glide's RequestOptions: hands on to the real Glide.
 */
package com.mybumptech.glide.request;

import com.mybumptech.glide.load.resource.bitmap.RoundedCorners;

public class RequestOptions {
    public final com.bumptech.glide.request.RequestOptions real;

    public RequestOptions() {
        this(new com.bumptech.glide.request.RequestOptions());
    }

    private RequestOptions(com.bumptech.glide.request.RequestOptions real) {
        this.real = real;
    }

    public RequestOptions transform(RoundedCorners corners) {
        return new RequestOptions(real.transform(corners.real));
    }
}
