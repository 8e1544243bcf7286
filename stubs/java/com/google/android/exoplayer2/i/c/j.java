// Stand-in for ExoPlayer 2.8's HlsMediaSource under its shrunk name (not served): nothing is loaded.
package com.google.android.exoplayer2.i.c;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.i.b_2;
import com.google.android.exoplayer2.i.s;
import com.google.android.exoplayer2.l.g;

public class j extends b_2 {
    public j(Uri uri, g.a_2 dataSourceFactory, int minLoadableRetryCount, Handler eventHandler, s eventListener) {
    }
}
