package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Facebook's login manager (Facebook login is not rebuilt here). There is no login
 * screen: the result intent that whoever delivers the activity result supplies carries the account
 * as the real screen would return it, in the extras "access_token", "user_id" and the profile
 * fields "name", "email" and "token_for_business"; an "error" extra is a failed login, and a
 * cancelled result a cancelled one.
 */
public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static final String[] PROFILE_FIELDS = {"name", "email", "token_for_business"};
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void handleResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            callback.onCancel();
            return;
        }
        if (data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
            return;
        }
        String userId = data.getStringExtra("user_id");
        JSONObject profile = new JSONObject();
        try {
            profile.put("id", userId);
            for (String field : PROFILE_FIELDS) {
                if (data.hasExtra(field)) {
                    profile.put(field, data.getStringExtra(field));
                }
            }
        } catch (JSONException e) {
            callback.onError(new FacebookException(e.getMessage()));
            return;
        }
        AccessToken token = new AccessToken(data.getStringExtra("access_token"), userId, profile);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }
}
