// Stand-in for ExoPlayer 2.8's MediaSourceEventListener under its shrunk name (not served); b_2 = LoadEventInfo, c_2 = MediaLoadData.
package com.google.android.exoplayer2.i;

public interface s {

    final class b_2 {
    }

    final class c_2 {
    }
}
