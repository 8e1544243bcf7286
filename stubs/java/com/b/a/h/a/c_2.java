// Shrunk name of Glide's request.animation.GlideAnimation (served glide 3.7.0).
package com.b.a.h.a;

import com.bumptech.glide.request.animation.GlideAnimation;

public interface c_2<R> extends GlideAnimation<R> {
}
