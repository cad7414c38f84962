package com.facebook;

/**
 * Stand-in for a Graph request's error (Facebook is not rebuilt here).
 */
public class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
