// Stand-in for play-services-base's Status (not served).
package com.google.android.gms.common.api;

/**
 * Holds only a code and message, with no isSuccess or resolution.
 */
public class Status {
    private final int code;
    private final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** getStatusMessage */
    public String a() {
        return message;
    }

    /** getStatusCode */
    public int e() {
        return code;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + code + ", statusMessage=" + message + "}";
    }
}
