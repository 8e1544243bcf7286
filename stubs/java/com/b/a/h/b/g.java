// Shrunk name of Glide's request.target.SimpleTarget (served glide 3.7.0): onResourceReady hands on to a(...).
package com.b.a.h.b;

import com.b.a.h.a.c_2;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * a(...) gets a new c_2 wrapping the animation, not the same object.
 */
public abstract class g<Z> extends SimpleTarget<Z> {

    public g() {
    }

    public g(int width, int height) {
        super(width, height);
    }

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
        a(resource, glideAnimation == null ? null : glideAnimation::animate);
    }

    public abstract void a(Z resource, c_2<? super Z> glideAnimation);
}
