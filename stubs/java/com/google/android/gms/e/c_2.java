// Stand-in for play-services-tasks' OnCompleteListener under its shrunk name (not served).
package com.google.android.gms.e;

public interface c_2<TResult> {
    /** onComplete */
    void a(g<TResult> task);
}
