// Shrunk name of Glide's load.engine.DiskCacheStrategy (served glide 3.7.0): the constant the app names.
package com.b.a.d.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class b_2 {
    public static final DiskCacheStrategy NONE = DiskCacheStrategy.NONE;

    private b_2() {
    }
}
