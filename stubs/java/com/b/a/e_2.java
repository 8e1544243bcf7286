// Shrunk form of Glide's DrawableTypeRequest (served glide 3.7.0): delegates to the real request;
// j() = asBitmap, b(int) = placeholder, a(int) = error, a(ImageView) = into.
package com.b.a;

import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;

public class e_2 {
    private final DrawableTypeRequest<?> request;

    e_2(DrawableTypeRequest<?> request) {
        this.request = request;
    }

    public a_2 j() {
        return new a_2(request.asBitmap());
    }

    public e_2 b(int resourceId) {
        request.placeholder(resourceId);
        return this;
    }

    public e_2 a(int resourceId) {
        request.error(resourceId);
        return this;
    }

    public void a(ImageView view) {
        request.into(view);
    }
}
