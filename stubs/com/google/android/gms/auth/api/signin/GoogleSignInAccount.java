package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for a signed-in Google account (Google sign-in is not rebuilt here): its id and email.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String email;

    GoogleSignInAccount(String id, String email) {
        this.id = id;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }
}
