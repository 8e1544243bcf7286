// Shrunk name of android-crop's Crop (served android-crop 1.0.1): delegates to the real class.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class a_2 {
    private final Crop crop;

    private a_2(Crop crop) {
        this.crop = crop;
    }

    public static a_2 a(Uri source, Uri destination) {
        return new a_2(Crop.of(source, destination));
    }

    public a_2 a() {
        crop.asSquare();
        return this;
    }

    public void a(Activity activity) {
        crop.start(activity);
    }

    public static Uri a(Intent result) {
        return Crop.getOutput(result);
    }

    public static Throwable b(Intent result) {
        return Crop.getError(result);
    }

    public static void b(Activity activity) {
        Crop.pickImage(activity);
    }
}
