// Stand-in for Glide's Transition: no animation is run, so targets get null.
package com.bumptech.glide.request.transition;

/**
 * Declares no transition method, unlike Glide's.
 */
public interface Transition<R> {
}
