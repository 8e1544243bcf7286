// Shrunk name of Glide's BitmapRequestBuilder (served glide 3.7.0): delegates to the real builder.
package com.b.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;

public class a_2 {
    private final BitmapRequestBuilder<?, Bitmap> builder;

    a_2(BitmapRequestBuilder<?, Bitmap> builder) {
        this.builder = builder;
    }

    public a_2 a(DiskCacheStrategy strategy) {
        builder.diskCacheStrategy(strategy);
        return this;
    }

    public a_2 a(boolean skip) {
        builder.skipMemoryCache(skip);
        return this;
    }

    public a_2 b(int resourceId) {
        builder.placeholder(resourceId);
        return this;
    }

    public a_2 b(Drawable drawable) {
        builder.placeholder(drawable);
        return this;
    }

    public a_2 a(int resourceId) {
        builder.error(resourceId);
        return this;
    }

    public a_2 a(Drawable drawable) {
        builder.error(drawable);
        return this;
    }

    /**
     * This returns nothing, while Glide's into(Target) returns the target it was given.
     */
    public void a(Target<Bitmap> target) {
        builder.into(target);
    }

    public FutureTarget<Bitmap> c(int width, int height) {
        return builder.into(width, height);
    }
}
