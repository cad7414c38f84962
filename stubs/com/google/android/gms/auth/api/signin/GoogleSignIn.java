package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in (Google sign-in is not rebuilt here). The account comes back in the
 * sign-in result intent, with the extras "id" and "email"; a result without an account is a
 * cancelled sign-in (status 12501). The last account is kept, for this process, until signOut.
 */
public class GoogleSignIn {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount lastAccount;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL));
        return Task.forResult(lastAccount);
    }
}
