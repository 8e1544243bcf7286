// Stand-in for play-services-tasks' Task under its shrunk name (not served): a task that has already succeeded.
package com.google.android.gms.e;

public class g<TResult> {

    /** isSuccessful */
    public boolean b() {
        return true;
    }

    /** addOnCompleteListener: completes at once */
    public g<TResult> a(c_2<TResult> listener) {
        listener.a(this);
        return this;
    }

    /** addOnFailureListener: a succeeded task never fails */
    public g<TResult> a(d_2 listener) {
        return this;
    }
}
