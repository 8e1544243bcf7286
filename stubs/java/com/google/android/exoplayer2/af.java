// Stand-in for ExoPlayer 2.8's SimpleExoPlayer under its shrunk name (not served): takes a media source, reports buffering then ready to its listeners, plays, pauses and counts position from SystemClock while playing; nothing is decoded.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.i.r;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class af implements i_2 {
    private static final int STATE_IDLE = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<y.b_2> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long positionMs;
    private long since;

    af() {
    }

    private void change(boolean newPlayWhenReady, int newState) {
        positionMs = v();
        since = SystemClock.elapsedRealtime();
        playWhenReady = newPlayWhenReady;
        state = newState;
        for (y.b_2 listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /** addListener */
    public void a(y.b_2 listener) {
        listeners.add(listener);
    }

    /** prepare */
    public void a(r mediaSource) {
        a(mediaSource, true, true);
    }

    /** prepare(mediaSource, resetPosition, resetState): ready on the next turn of the main looper */
    public void a(r mediaSource, boolean resetPosition, boolean resetState) {
        change(playWhenReady, STATE_BUFFERING);
        mediaSource.prepareSource(this);
        if (resetPosition) {
            positionMs = 0;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_BUFFERING) {
                    change(playWhenReady, STATE_READY);
                }
            }
        });
    }

    /** setPlayWhenReady */
    public void a(boolean newPlayWhenReady) {
        if (newPlayWhenReady != playWhenReady) {
            change(newPlayWhenReady, state);
        }
    }

    /** seekTo(windowIndex, positionMs) */
    public void a(int windowIndex, long newPositionMs) {
        // In this stub the window index is ignored, and no state change or seek callback reaches
        // the listeners, unlike ExoPlayer; only the position and its clock origin move.
        positionMs = newPositionMs;
        since = SystemClock.elapsedRealtime();
    }

    /** getPlayWhenReady */
    public boolean e() {
        return playWhenReady;
    }

    /** getCurrentWindowIndex */
    public int l() {
        return 0;
    }

    /** getCurrentPosition */
    public long v() {
        // Elapsed wall-clock time is added with no upper bound, so unlike ExoPlayer this stub
        // never stops at the media's duration or reaches an ended state.
        if (state == STATE_READY && playWhenReady) {
            return positionMs + SystemClock.elapsedRealtime() - since;
        }
        return positionMs;
    }

    /** stop */
    public void A() {
        if (state != STATE_IDLE) {
            change(playWhenReady, STATE_IDLE);
        }
    }

    /** release */
    public void j() {
        positionMs = v();
        state = STATE_IDLE;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }
}
