// Stand-in for the Facebook SDK's login manager (not served): a login is cancelled unless the caller's own code handed an account through setAccountForTest.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static AccessToken account;

    LoginManager() {
    }

    /** getInstance */
    public static LoginManager a() {
        return instance;
    }

    /** Hands the stand-in the account the next logins return (null: logins are cancelled). */
    public static void setAccountForTest(String userId, String token) {
        account = userId == null ? null : new AccessToken(token, userId);
    }

    /** logOut */
    public void b() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logIn(FacebookCallback<LoginResult> callback) {
        if (account == null) {
            callback.onCancel();
            return;
        }
        AccessToken.setCurrentAccessToken(account);
        callback.onSuccess(new LoginResult(account));
    }
}
