// Shrunk name of Glide's Glide class (served glide 3.7.0): a/b = with(...).
package com.b.a;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;

public class g_2 {
    public static k_2 a(Context context) {
        return new k_2(Glide.with(context));
    }

    public static k_2 a(Fragment fragment) {
        return new k_2(Glide.with(fragment));
    }

    public static k_2 b(Context context) {
        return new k_2(Glide.with(context));
    }
}
