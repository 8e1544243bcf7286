// Stand-in for Google sign-in's account (not served): the account the caller's own code handed through setAccountForTest.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    static GoogleSignInAccount handed;
    private final String idToken;

    private GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    /** Hands the stand-in the account the next sign-ins return (null: sign-ins are cancelled). */
    public static void setAccountForTest(String idToken) {
        handed = idToken == null ? null : new GoogleSignInAccount(idToken);
    }

    /** getIdToken */
    public String b() {
        return idToken;
    }
}
