// Stand-in for ExoPlayer 2.8's DefaultMediaSourceEventListener under its shrunk name (not served).
package com.google.android.exoplayer2.i;

import java.io.IOException;

public abstract class j implements s {

    /** onLoadError */
    public void a(int windowIndex, r.a_2 mediaPeriodId, s.b_2 loadEventInfo, s.c_2 mediaLoadData, IOException error, boolean wasCanceled) {
    }
}
