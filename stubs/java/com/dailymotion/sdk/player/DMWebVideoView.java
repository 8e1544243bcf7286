// Stand-in for Dailymotion's web video player (not served): a framework view that takes a video id, reports the start through the event callback and counts position from SystemClock while playing.
package com.dailymotion.sdk.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class DMWebVideoView extends View {
    /** default base URL */
    public static final String a = "https://www.dailymotion.com";

    /** Event callback: a(int) time update in seconds, a() fullscreen changed, b() play, c() video start, d() video end, b(int) error, e() ad play, f() ad end. */
    public interface a_2 {
        void a(int seconds);

        void a();

        void b();

        void c();

        void d();

        void b(int errorType);

        void e();

        void f();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.a((int) (position() / 1000));
            }
            handler.postDelayed(this, 1000);
        }
    };
    private a_2 callback;
    private String videoId;
    private boolean playing;
    private boolean fullscreen;
    private long positionMs;
    private long playingSince;

    public DMWebVideoView(Context context) {
        super(context);
    }

    public DMWebVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventCallback(a_2 callback) {
        this.callback = callback;
    }

    public void setBaseUrl(String baseUrl) {
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setExtraParameters(String parameters) {
    }

    private long position() {
        return playing ? positionMs + SystemClock.elapsedRealtime() - playingSince : positionMs;
    }

    /** load: the video starts at once (autoplay) */
    public void a() {
        d();
        positionMs = 0;
        if (videoId == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                e();
                if (callback != null) {
                    callback.b();
                    callback.c();
                }
            }
        });
    }

    /** handleBackPress: leaves fullscreen */
    public boolean a(Activity activity) {
        if (!fullscreen) {
            return false;
        }
        b();
        return true;
    }

    /** toggleFullscreen */
    public void b() {
        fullscreen = !fullscreen;
        if (callback != null) {
            callback.a();
        }
    }

    /** isFullscreen */
    public boolean c() {
        return fullscreen;
    }

    /** pause */
    public void d() {
        if (playing) {
            positionMs = position();
            playing = false;
            handler.removeCallbacks(tick);
        }
    }

    /** play */
    public void e() {
        if (!playing && videoId != null) {
            playingSince = SystemClock.elapsedRealtime();
            playing = true;
            handler.postDelayed(tick, 1000);
        }
    }

    /** The video reaches its end: the stand-in knows no lengths, so a test's call ends it, and d() is reported. */
    public void playToEnd() {
        d();
        if (callback != null) {
            callback.d();
        }
    }

    public void destroy() {
        d();
        handler.removeCallbacksAndMessages(null);
    }
}
