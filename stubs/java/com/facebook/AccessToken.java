// Stand-in for the Facebook SDK's access token (not served): the token and user id of the account handed to LoginManager.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /** getCurrentAccessToken */
    public static AccessToken a() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** getToken */
    public String b() {
        return token;
    }

    /** getUserId */
    public String i() {
        return userId;
    }
}
