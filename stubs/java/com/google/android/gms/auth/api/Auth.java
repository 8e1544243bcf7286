// Stand-in for Google sign-in's Auth entry point (not served), with its shrunk members: e = GOOGLE_SIGN_IN_API, h = GoogleSignInApi.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.api.Api;

public class Auth {
    public static final Api e = new Api();
    public static final GoogleSignInApi h = new GoogleSignInApi();
}
