// Stand-in for play-services-tasks' OnFailureListener under its shrunk name (not served).
package com.google.android.gms.e;

public interface d_2 {
    /** onFailure */
    void a(Exception e);
}
