// Stand-in for the Facebook Audience Network SDK's load error (not served); failLoads makes every stand-in load fail.
package com.facebook.ads;

public class AdError {
    /** When true every Audience Network stand-in load reports NO_FILL, so the app's fallbacks run. */
    public static boolean failLoads;

    static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
