// Stand-in for Google sign-in's result (not served).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;
    private final Status status;

    GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    /** getSignInAccount */
    public GoogleSignInAccount a() {
        return account;
    }

    /** getStatus */
    public Status b() {
        return status;
    }

    /** isSuccess */
    public boolean c() {
        // The SDK counts any status code at or below zero as success, but this stub accepts only
        // 0.
        return status.e() == 0;
    }
}
