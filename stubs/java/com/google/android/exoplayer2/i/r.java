// Stand-in for ExoPlayer 2.8's MediaSource under its shrunk name (not served); a_2 = MediaPeriodId.
package com.google.android.exoplayer2.i;

import com.google.android.exoplayer2.i_2;

public interface r {

    final class a_2 {
    }

    /** Called by the player that prepares this source. */
    void prepareSource(i_2 player);
}
