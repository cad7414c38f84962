package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook's login button (Facebook login is not rebuilt here). A click asks the
 * activity for the login screen's result; the registered callback hears it through the
 * CallbackManager (see LoginManager for what the result carries).
 */
public class LoginButton extends Button {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";

    private List<String> permissions = new ArrayList<String>();
    private String authType = "";

    public LoginButton(Context context) {
        super(context);
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    @Override
    public boolean performClick() {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        intent.putExtra("auth_type", authType);
        ((Activity) getContext()).startActivityForResult(intent, LoginManager.LOGIN_REQUEST_CODE);
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(LoginManager.LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                LoginManager.getInstance().handleResult(resultCode, data, callback);
            }
        });
    }
}
