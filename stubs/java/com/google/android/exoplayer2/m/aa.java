// Stand-in for ExoPlayer 2.8's Util under its shrunk name (not served): a = SDK_INT, a(Context, String) = getUserAgent.
package com.google.android.exoplayer2.m;

import android.content.Context;
import android.os.Build;

public final class aa {
    public static final int a = Build.VERSION.SDK_INT;

    public static String a(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.8";
    }
}
