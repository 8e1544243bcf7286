// Stand-in for ExoPlayer 2.8's RTMP extension RtmpDataSourceFactory under its shrunk name (not served).
package com.google.android.exoplayer2.e.b;

import com.google.android.exoplayer2.l.g;

public class b_2 implements g.a_2 {
}
