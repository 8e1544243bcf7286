// Stand-in for ExoPlayer 2.8's ExtractorMediaSource under its shrunk name (not served): nothing is loaded; a_2 = EventListener, c_2 = Factory.
package com.google.android.exoplayer2.i;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.f.h_2;
import com.google.android.exoplayer2.l.g;

import java.io.IOException;

public class n extends b_2 {
    public interface a_2 {
        /** onLoadError */
        void a(IOException error);
    }

    public static class c_2 {
        private final g.a_2 dataSourceFactory;

        public c_2(g.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** createMediaSource */
        public n a(Uri uri) {
            return new n(uri, dataSourceFactory, null, null, null);
        }
    }

    public n(Uri uri, g.a_2 dataSourceFactory, h_2 extractorsFactory, Handler eventHandler, a_2 eventListener) {
    }
}
