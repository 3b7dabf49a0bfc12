/*
 * Stand-in for the repackaged Glide's SimpleTarget: what a load delivers its result to.
 */
package com.mybumptech.glide.request.target;

import com.mybumptech.glide.request.transition.Transition;

public abstract class SimpleTarget<T> {
    public abstract void onResourceReady(T resource, Transition<? super T> transition);
}
