package com.facebook;

/**
 * Stand-in for Facebook's SDK error (Facebook login is not rebuilt here).
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
