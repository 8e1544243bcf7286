// Shrunk name of wasabeef's Blurry (served blurry 4.0.1): a(Context) = with, then a(Bitmap) = from, a(ImageView) = into.
package d.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import jp.wasabeef.blurry.Blurry;

public class a_2 {
    public static a a(Context context) {
        return new a(Blurry.with(context));
    }

    public static class a {
        private final Blurry.Composer composer;

        a(Blurry.Composer composer) {
            this.composer = composer;
        }

        public b a(Bitmap bitmap) {
            return new b(composer.from(bitmap));
        }
    }

    public static class b {
        private final Blurry.BitmapComposer composer;

        b(Blurry.BitmapComposer composer) {
            this.composer = composer;
        }

        public void a(ImageView view) {
            composer.into(view);
        }
    }
}
