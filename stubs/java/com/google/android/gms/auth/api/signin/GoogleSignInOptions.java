// Stand-in for Google sign-in's options (not served); Builder and its shrunk name a_2 are one builder.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** DEFAULT_SIGN_IN */
    public static final GoogleSignInOptions f = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        /** requestIdToken */
        public Builder a(String serverClientId) {
            return this;
        }

        /** requestEmail */
        public Builder b() {
            return this;
        }

        /** build */
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions();
        }
    }

    public static class a_2 extends Builder {
        public a_2(GoogleSignInOptions options) {
            super(options);
        }
    }
}
