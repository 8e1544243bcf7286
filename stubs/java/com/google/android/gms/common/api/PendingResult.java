// Stand-in for play-services-base's PendingResult (not served): the result is there at once.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** setResultCallback */
    public void a(l<R> callback) {
        callback.a(result);
    }
}
