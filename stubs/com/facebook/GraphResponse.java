package com.facebook;

/**
 * Stand-in for a Graph response (Facebook is not rebuilt here): its error, if any.
 */
public class GraphResponse {
    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
