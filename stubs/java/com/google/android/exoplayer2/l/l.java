// Stand-in for ExoPlayer 2.8's DefaultBandwidthMeter under its shrunk name (not served).
package com.google.android.exoplayer2.l;

public class l implements d_2 {
}
