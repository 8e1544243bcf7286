// Stand-in for ExoPlayer 2.8's SimpleExoPlayerView (not served): a framework view holding its player and an overlay frame; it draws no video.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.y;

public class SimpleExoPlayerView extends FrameLayout {
    private final FrameLayout overlay;
    private y player;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlay = new FrameLayout(context);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(y player) {
        this.player = player;
    }

    public void setUseController(boolean useController) {
    }

    public FrameLayout getOverlayFrameLayout() {
        return overlay;
    }
}
