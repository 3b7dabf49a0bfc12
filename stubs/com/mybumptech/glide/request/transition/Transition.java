/*
 * Stand-in for the repackaged Glide's Transition: the plug-in's code calls none of its members.
 */
package com.mybumptech.glide.request.transition;

public interface Transition<R> {
}
