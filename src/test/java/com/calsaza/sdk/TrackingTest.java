package com.calsaza.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import app.login.LoginDialog3;
import app.login.LoginDialog4;
import app.login.LoginDialog5;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.calsaza.sdk.models.SDKUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import standin.SdkServer;
import testsupport.AppTestCase;

/** What the SDK hands the Firebase and AppsFlyer stand-ins. */
public class TrackingTest extends AppTestCase {
    private FirebaseAnalytics firebase() {
        return FirebaseAnalytics.getInstance(activity);
    }

    private Bundle firebaseEvent(String name) {
        List<String> names = firebase().eventNames;
        return firebase().eventParams.get(names.lastIndexOf(name));
    }

    private Map<String, Object> appsFlyerEvent(String name) {
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        return appsFlyer.eventValues.get(appsFlyer.eventNames.lastIndexOf(name));
    }

    @Test
    public void firebaseTokenReachesUninstallTracking() {
        String token = FirebaseMessaging.getInstance().getToken().getResult();

        assertEquals(token, AppsFlyerLib.getInstance().uninstallToken);
        assertEquals(SDKUtil.af_dev_key, AppsFlyerLib.getInstance().devKey);
    }

    @Test
    public void loginIsTrackedWithTheUsersIdAndName() {
        click(signedIn(new Logins(), "player01", "secret1"), 6);
        SdkServer.Account player = server.account("player01");

        assertEquals(player.userId, firebase().userId);
        assertEquals(player.userId, AppsFlyerLib.getInstance().customerUserId);
        assertEquals(Arrays.asList("login", "login"), firebase().eventNames);
        Bundle first = firebase().eventParams.get(0);
        assertEquals(player.userId, first.getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("player01", first.getString(FirebaseAnalytics.Param.ITEM_NAME));
        assertEquals("player01", firebaseEvent("login").getString("uName"));
        Map<String, Object> login = appsFlyerEvent("af_login");
        assertEquals(player.userId, login.get(AFInAppEventParameterName.CUSTOMER_USER_ID));
        assertEquals("player01", login.get(AFInAppEventParameterName.CONTENT));
        assertEquals(SDKUtil.app_id, login.get(AFInAppEventParameterName.DESCRIPTION));
    }

    @Test
    public void registrationIsTracked() {
        consentGiven();
        sdk.showLoginView(activity, new Logins());
        click(awaitShowing(LoginDialog3.class), 7);
        LoginDialog4 register = awaitShowing(LoginDialog4.class);
        List<android.widget.EditText> fields = views(register, android.widget.EditText.class);
        fields.get(0).setText("annguyen");
        fields.get(1).setText("secret1");
        fields.get(2).setText("an@mail.vn");
        views(register, android.widget.CheckBox.class).get(0).performClick();
        click(register, 6);
        awaitShowing(LoginDialog5.class);

        String userId = server.account("annguyen").userId;
        assertEquals(userId, firebaseEvent("regis").getString("uID"));
        assertEquals("annguyen", appsFlyerEvent("af_complete_registration").get(AFInAppEventParameterName.CONTENT));
        assertEquals(userId, appsFlyerEvent("af_complete_registration").get(AFInAppEventParameterName.CUSTOMER_USER_ID));
    }

    @Test
    public void trackingCallsHandOnTheNamesAndValuesTheyBuild() {
        sdk.afTrackEventIAP(activity, "ORD-1", "60 gems", "22000", "gem60");
        Bundle paid = firebaseEvent("payiap_done");
        assertEquals("gem60", paid.getString("product_id"));
        assertEquals("ORD-1", paid.getString("order_id"));
        assertEquals("22000", paid.getString("price"));
        assertEquals("VND", paid.getString("currency"));
        Map<String, Object> purchase = appsFlyerEvent("af_purchase");
        assertEquals(22000.0, purchase.get(AFInAppEventParameterName.REVENUE));
        assertEquals("ORD-1", purchase.get(AFInAppEventParameterName.CONTENT_ID));
        assertEquals("60 gems", purchase.get(AFInAppEventParameterName.CONTENT_TYPE));

        sdk.afTrackEventServer(activity, "r9", "s1");
        assertEquals("r9", firebaseEvent("user_server_s1").getString("role_id"));
        assertEquals("s1", appsFlyerEvent("user_server_s1").get("server_id"));
        sdk.afTrackEventVIP(activity, "r9", "3");
        assertEquals("3", appsFlyerEvent("vip_level_3").get("vip_level"));
        sdk.afTrackEventRole(activity, "r9", "Kiếm Sĩ", "s1");
        assertEquals("Kiếm Sĩ", firebaseEvent("user_done_nru").getString("role_name"));
        sdk.afTrackEventFirstIAP(activity, "r9", "gem60");
        assertEquals("1", firebaseEvent("first_purchase").getString("price"));
        assertEquals(1, appsFlyerEvent("first_purchase").get(AFInAppEventParameterName.REVENUE));
        sdk.afTrackEventLevelArchive(activity, "12");
        assertEquals("12", appsFlyerEvent("af_level_achieved").get(AFInAppEventParameterName.LEVEL));
        sdk.afTrackEventTutorial_Completion(activity);
        assertEquals(SDKUtil.app_id, appsFlyerEvent("af_tutorial_completion").get(AFInAppEventParameterName.DESCRIPTION));
        sdk.afTrackEventSpentCredit(activity, "not a number", "gem60", "VND");
        assertEquals(-1, AppsFlyerLib.getInstance().eventNames.indexOf("af_spent_credits"));

        Bundle params = new Bundle();
        params.putString("stage", "5");
        sdk.trackingFirebaseEvent("stage_clear", params);
        assertEquals("5", firebaseEvent("stage_clear").getString("stage"));
    }
}
