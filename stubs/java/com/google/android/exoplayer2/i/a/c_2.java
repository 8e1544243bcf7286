// Stand-in for ExoPlayer 2.8's AdsMediaSource under its shrunk name (not served): when a player prepares it, its ads loader plays the placeholder ad.
package com.google.android.exoplayer2.i.a;

import android.os.Handler;
import android.view.ViewGroup;

import com.google.android.exoplayer2.i.b_2;
import com.google.android.exoplayer2.i.r;
import com.google.android.exoplayer2.i.s;
import com.google.android.exoplayer2.i_2;
import com.google.android.exoplayer2.l.g;

public class c_2 extends b_2 {
    private final r contentSource;
    private final com.google.android.exoplayer2.e.a.a_2 adsLoader;
    private final ViewGroup adUiViewGroup;

    public c_2(r contentSource, g.a_2 dataSourceFactory, com.google.android.exoplayer2.e.a.a_2 adsLoader, ViewGroup adUiViewGroup) {
        this.contentSource = contentSource;
        this.adsLoader = adsLoader;
        this.adUiViewGroup = adUiViewGroup;
    }

    /** addEventListener: the placeholder ad never fails to load */
    public void a(Handler handler, s eventListener) {
    }

    @Override
    public void prepareSource(i_2 player) {
        contentSource.prepareSource(player);
        adsLoader.attachPlayer(player, adUiViewGroup);
    }
}
