package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (a tracking service, not rebuilt here): it records the events
 * and the user id that it is given.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final List<String> eventNames = new ArrayList<String>();
    public final List<Bundle> eventParams = new ArrayList<Bundle>();
    public String userId;

    public static class Event {
        public static final String LOGIN = "login";
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        eventNames.add(name);
        eventParams.add(params);
    }

    public void setUserId(String id) {
        userId = id;
    }
}
