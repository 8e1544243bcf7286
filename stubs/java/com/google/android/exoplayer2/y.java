// Stand-in for ExoPlayer 2.8's Player under its shrunk name (not served); b_2 = Player.EventListener, with the members the app overrides.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.i.aa;
import com.google.android.exoplayer2.k.g;

public interface y {

    interface b_2 {
        /** onTimelineChanged */
        void a(ag timeline, Object manifest, int reason);

        void onTracksChanged(aa trackGroups, g trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        /** onRepeatModeChanged */
        void b(int repeatMode);

        /** onShuffleModeEnabledChanged */
        void b_(boolean shuffleModeEnabled);

        void onPlayerError(h_2 error);

        /** onPositionDiscontinuity */
        void a_(int reason);

        void onPlaybackParametersChanged(w playbackParameters);

        /** onSeekProcessed */
        void d_();
    }
}
