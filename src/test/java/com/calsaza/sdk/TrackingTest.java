/*
 * Calls the VmgeSDK tracking methods and reads back the Firebase and AppsFlyer events they
 * recorded, found by name through AppTestCase's firebaseEvent and appsFlyerEvent. The first test
 * checks that the Firebase messaging token reaches AppsFlyer uninstall tracking, and that
 * AppsFlyer holds the configured dev key. The second checks the event names and parameter values
 * that each tracking call builds.
 */
package com.calsaza.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.calsaza.sdk.models.SDKUtil;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

import org.junit.Test;

import testsupport.AppTestCase;

/**
 * What the SDK hands the Firebase and AppsFlyer stand-ins; login and registration tracking are
 * checked with their jobs, in LoginDialog3Test and AccountScreensTest.
 */
public class TrackingTest extends AppTestCase {
    @Test
    public void firebaseTokenReachesUninstallTracking() {
        String token = FirebaseMessaging.getInstance().getToken().getResult();

        assertEquals(token, AppsFlyerLib.getInstance().uninstallToken);
        assertEquals(SDKUtil.af_dev_key, AppsFlyerLib.getInstance().devKey);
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
        // The amount string "22000" is recorded as a double revenue of 22000.0.
        assertEquals(22000.0, purchase.get(AFInAppEventParameterName.REVENUE));
        assertEquals("ORD-1", purchase.get(AFInAppEventParameterName.CONTENT_ID));
        assertEquals("60 gems", purchase.get(AFInAppEventParameterName.CONTENT_TYPE));

        sdk.afTrackEventServer(activity, "r9", "s1");
        // The server event name carries the server id, so server "s1" produces the name
        // user_server_s1.
        assertEquals("r9", firebaseEvent("user_server_s1").getString("role_id"));
        assertEquals("s1", appsFlyerEvent("user_server_s1").get("server_id"));
        sdk.afTrackEventVIP(activity, "r9", "3");
        // The VIP level becomes part of the event name, as in vip_level_3.
        assertEquals("3", appsFlyerEvent("vip_level_3").get("vip_level"));
        sdk.afTrackEventRole(activity, "r9", "Kiếm Sĩ", "s1");
        assertEquals("Kiếm Sĩ", firebaseEvent("user_done_nru").getString("role_name"));
        sdk.afTrackEventFirstIAP(activity, "r9", "gem60");
        // The first purchase sends a price of "1" to Firebase and an integer revenue of 1 to
        // AppsFlyer, whatever the product.
        assertEquals("1", firebaseEvent("first_purchase").getString("price"));
        assertEquals(1, appsFlyerEvent("first_purchase").get(AFInAppEventParameterName.REVENUE));
        sdk.afTrackEventLevelArchive(activity, "12");
        assertEquals("12", appsFlyerEvent("af_level_achieved").get(AFInAppEventParameterName.LEVEL));
        sdk.afTrackEventTutorial_Completion(activity);
        assertEquals(SDKUtil.app_id, appsFlyerEvent("af_tutorial_completion").get(AFInAppEventParameterName.DESCRIPTION));
        // An amount that is not a number records no af_spent_credits event at all.
        sdk.afTrackEventSpentCredit(activity, "not a number", "gem60", "VND");
        assertEquals(-1, AppsFlyerLib.getInstance().eventNames.indexOf("af_spent_credits"));

        Bundle params = new Bundle();
        params.putString("stage", "5");
        // trackingFirebaseEvent logs the given bundle under the given name without changing its
        // values.
        sdk.trackingFirebaseEvent("stage_clear", params);
        assertEquals("5", firebaseEvent("stage_clear").getString("stage"));
    }
}
