// Stand-in for the InMobi SDK's InMobiBanner under its shrunk name `f` (not served): the same type as f_2, its listener a f_2 listener.
package com.inmobi.a;

import android.content.Context;

import java.util.Map;

public class f extends f_2 {
    public f(Context context, long placementId) {
        super(context, placementId);
    }

    public void setAnimationType(a animationType) {
    }

    /** AnimationType. */
    public enum a {
        ANIMATION_OFF
    }

    /** BannerAdListener: the f_2 callbacks, handed on with the `f` and `e` types. */
    public interface b extends f_2.b_2 {
        void a(f ad);

        void a(f ad, e status);

        void a(f ad, Map<Object, Object> params);

        void b(f ad);

        void b(f ad, Map<Object, Object> rewards);

        void c(f ad);

        void d(f ad);

        default void a(f_2 ad) {
            a((f) ad);
        }

        default void a(f_2 ad, e_2 status) {
            a((f) ad, (e) status);
        }

        default void a(f_2 ad, Map<Object, Object> params) {
            a((f) ad, params);
        }

        default void b(f_2 ad) {
            b((f) ad);
        }

        default void b(f_2 ad, Map<Object, Object> rewards) {
            b((f) ad, rewards);
        }

        default void c(f_2 ad) {
            c((f) ad);
        }

        default void d(f_2 ad) {
            d((f) ad);
        }
    }
}
