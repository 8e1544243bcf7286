package com.net.request;

/**
 * A failed API request, with the network error as its cause.
 */
public class RequestError extends Exception {

    public RequestError(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
