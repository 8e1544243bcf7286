// Stand-in for play-services-base's ResultCallback under its shrunk name (not served).
package com.google.android.gms.common.api;

public interface l<R> {
    /** onResult */
    void a(R result);
}
