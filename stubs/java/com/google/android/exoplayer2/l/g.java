// Stand-in for ExoPlayer 2.8's DataSource under its shrunk name (not served); a_2 = DataSource.Factory.
package com.google.android.exoplayer2.l;

public interface g {

    interface a_2 {
    }
}
