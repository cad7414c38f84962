package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging (a tracking and push service, not rebuilt here): it hands
 * out one token for this install, made on first use.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private String token;
    public boolean autoInitEnabled;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return Task.forResult(token);
    }
}
