// Stand-in for Google sign-in's GoogleSignInApi (not served): the result is the account handed through GoogleSignInAccount.setAccountForTest, else cancelled (status 12501).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    /** getSignInIntent */
    public Intent a(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** getSignInResultFromIntent */
    public GoogleSignInResult a(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.handed;
        if (account == null) {
            return new GoogleSignInResult(null, new Status(12501, null));
        }
        return new GoogleSignInResult(account, new Status(0, null));
    }

    /** signOut */
    public PendingResult<Status> b(GoogleApiClient client) {
        return new PendingResult<Status>(new Status(0, null));
    }
}
