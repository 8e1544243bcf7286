// Stand-in for ExoPlayer 2.8's AdaptiveTrackSelection under its shrunk name (not served); a_3 = its Factory.
package com.google.android.exoplayer2.k;

import com.google.android.exoplayer2.l.d_2;

public class a_2 {

    public static class a_3 implements f_2.a_2 {
        public a_3(d_2 bandwidthMeter) {
        }
    }
}
