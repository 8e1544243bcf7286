// Stand-in for Fabric (io.fabric.sdk.android.Fabric) under its shrunk name (not served): log only.
package c.a.a.a;

import android.content.Context;
import android.util.Log;

public class c_2 {

    /** with(Context, Kit...) */
    public static void a(Context context, i... kits) {
        for (i kit : kits) {
            Log.d("Fabric", "kit " + kit.getClass().getName());
        }
    }
}
