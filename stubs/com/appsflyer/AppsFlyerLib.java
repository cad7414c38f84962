package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution SDK (a tracking service, not rebuilt here): it records
 * the dev key it was started with, the events, the customer user id and the uninstall token.
 */
public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    public String devKey;
    public String customerUserId;
    public String uninstallToken;
    public final List<String> eventNames = new ArrayList<String>();
    public final List<Map<String, Object>> eventValues = new ArrayList<Map<String, Object>>();

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void start(Context context, String key, Object requestListener) {
        devKey = key;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValue) {
        eventNames.add(eventName);
        eventValues.add(eventValue);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }
}
