package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for a Facebook access token (Facebook login is not rebuilt here): the token, the user id
 * and the profile that the sign-in result carried, which the Graph "me" request answers from.
 */
public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    final JSONObject profile;

    public AccessToken(String token, String userId, JSONObject profile) {
        this.token = token;
        this.userId = userId;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
