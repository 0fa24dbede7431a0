// Stand-in for Glide's SimpleTarget: receives the loaded resource.
package com.bumptech.glide.request.target;

import com.bumptech.glide.request.transition.Transition;

public abstract class SimpleTarget<R> {
    // onResourceReady
    public abstract void a(R resource, Transition<? super R> transition);
}
