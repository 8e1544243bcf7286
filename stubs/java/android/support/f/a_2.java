// Shrunk name of MultiDex (served multidex 1.0.3): hands on to android.support.multidex.MultiDex.
package android.support.f;

import android.content.Context;
import android.support.multidex.MultiDex;

public class a_2 {
    public static void a(Context context) {
        MultiDex.install(context);
    }
}
