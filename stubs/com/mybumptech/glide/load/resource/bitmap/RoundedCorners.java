/*
 * Stand-in for the repackaged Glide's RoundedCorners: hands on to the real Glide.
 */
package com.mybumptech.glide.load.resource.bitmap;

public class RoundedCorners {
    public final com.bumptech.glide.load.resource.bitmap.RoundedCorners real;

    public RoundedCorners(int roundingRadius) {
        real = new com.bumptech.glide.load.resource.bitmap.RoundedCorners(roundingRadius);
    }
}
