package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' API failure (Google sign-in is not rebuilt here): a status
 * code and a message.
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
