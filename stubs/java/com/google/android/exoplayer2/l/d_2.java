// Stand-in for ExoPlayer 2.8's BandwidthMeter under its shrunk name (not served).
package com.google.android.exoplayer2.l;

public interface d_2 {
}
