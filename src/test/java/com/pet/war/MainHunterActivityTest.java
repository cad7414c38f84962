/*
 * Exercises MainHunterActivity's entry points the way the Unity side calls them: binding a
 * receiver object, login and logout, pay with a JSON order, reportData events, exit, and lifecycle
 * forwarding to VmgeSDK. Answers to the game are read from UnityPlayer.messages, whose entries
 * look like "Object.OnMsg(Event;payload)". Login goes through the LoginDialog3 and LoginDialog5
 * screens, and purchases are checked through the orders recorded by SdkServer.
 */
package com.pet.war;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import app.login.LoginDialog3;
import app.login.LoginDialog5;
import app.settings.PreferenceStore;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.calsaza.sdk.VmgeSDK;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.SdkServer;
import testsupport.AppTestCase;
import testsupport.Store;

/** The game activity driven as the game's scripts drive it. */
public class MainHunterActivityTest extends AppTestCase {
    /**
     * Order JSON with the seven keys that doPay reads. The %s after dext lets a test append extra
     * fields; the tests here fill it with "".
     */
    private static final String PAY = "{\"dpid\":\"com.megagame.daichien.gem60\",\"doid\":\"ORD-9\",\"dunit\":\"60 gems\","
            + "\"dmoney\":\"22000\",\"dsid\":\"s1\",\"drid\":\"r9\",\"dext\":\"VND\"%s}";

    /**
     * Latest message sent to the game; this throws if nothing has been sent yet.
     */
    private String lastMessage() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void bindLoginAndLogoutAnswerTheGame() {
        SdkServer.Account player = server.addAccount("player01", "secret1", "p@mail.vn");
        consentGiven();
        // The bound name prefixes every later message, and binding answers at once with
        // OnInitSuccess and an empty JSON object.
        activity.doBindUObj("GameManager");
        assertEquals("GameManager.OnMsg(OnInitSuccess;{})", lastMessage());

        activity.doLogin();
        LoginDialog3 login = awaitShowing(LoginDialog3.class);
        views(login, EditText.class).get(0).setText("player01");
        type(login, 4, "secret1");
        click(login, 5);
        click(awaitShowing(LoginDialog5.class), 6);

        // Strips the wrapper so that only the JSON payload remains:
        // "GameManager.OnMsg(OnLoginSuccess;{...})" becomes "{...}".
        JsonObject answer = JsonParser.parseString(lastMessage().replace("GameManager.OnMsg(OnLoginSuccess;", "")
                .replaceAll("\\)$", "")).getAsJsonObject();
        assertEquals(player.userId, answer.get("user").getAsString());
        assertEquals("player01", answer.get("username").getAsString());
        // The token given to the game is the access token that the login saved.
        assertEquals(PreferenceStore.getAccessToken(activity), answer.get("token").getAsString());

        activity.doLogout();
        // Logout has an empty payload and clears the saved access token to "".
        assertEquals("GameManager.OnMsg(OnLoginOut;)", lastMessage());
        assertEquals("", PreferenceStore.getAccessToken(activity));
    }

    @Test
    public void payWithItsSevenKeysStartsThePurchaseAndAMissingKeyNothing() {
        signedIn(new Logins(), "player01", "secret1").dismiss();
        // With a session already saved by signedIn, doLogin goes straight to LoginDialog5.
        activity.doLogin();
        click(awaitShowing(LoginDialog5.class), 6);

        activity.doPay(String.format(PAY, ""));
        await("the order", () -> server.order("ORD-9") != null);
        JsonObject order = server.order("ORD-9").request;
        assertEquals("com.megagame.daichien.gem60", order.get("productid").getAsString());
        assertEquals("s1", order.get("server").getAsString());
        assertEquals("r9", order.get("character").getAsString());
        // Waits for the store's result dialog, then awaitAlert takes it so that nothing is left
        // showing for the check below.
        await("the store's answer", () -> top(AlertDialog.class) != null);
        awaitAlert();

        int before = server.requests().size();
        // Renaming dext leaves a required key missing, so doPay sends no request and shows no
        // dialog.
        activity.doPay(String.format(PAY, "").replace("\"dext\":\"VND\"", "\"other\":\"VND\""));
        idle();
        assertEquals(before, server.requests().size());
        assertTrue(showing().isEmpty());
    }

    @Test
    public void reportDataReachesTheTrackingCalls() {
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        // eid 1, 6 and 7 map to af_start_trial, af_achievement_unlocked and af_spent_credits; eid
        // 3 adds nothing, since only three events are recorded.
        activity.reportData("{\"eid\":1}");
        activity.reportData("{\"eid\":6,\"drlevel\":\"12\"}");
        activity.reportData("{\"eid\":7,\"djPrice\":\"150\",\"djNum\":\"item-7\",\"djF\":\"gem\"}");
        activity.reportData("{\"eid\":3}");

        assertEquals(Arrays.asList("af_start_trial", "af_achievement_unlocked", "af_spent_credits"), appsFlyer.eventNames);
        assertEquals("12", appsFlyer.eventValues.get(1).get(AFInAppEventParameterName.LEVEL));
        Map<String, Object> spent = appsFlyer.eventValues.get(2);
        // djPrice "150" becomes a revenue of 150.0, djNum becomes the content id, and djF becomes
        // the currency.
        assertEquals(150.0, spent.get(AFInAppEventParameterName.REVENUE));
        assertEquals("item-7", spent.get(AFInAppEventParameterName.CONTENT_ID));
        assertEquals("gem", spent.get(AFInAppEventParameterName.CURRENCY));
    }

    @Test
    public void exitLeavesForTheHomeScreen() {
        // Exit finishes the activity and starts the home screen.
        activity.Exit();

        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void lifecycleReachesTheSdk() throws Exception {
        // Pausing and resuming this controller reaches VmgeSDK.mVmgeSDK, as the consumed held
        // purchase below shows.
        ActivityController<MainHunterActivity> controller = Robolectric.buildActivity(MainHunterActivity.class).setup();
        idle();
        Store.held(VmgeSDK.mVmgeSDK).add(Store.purchase("GPA.1", "token-1"));
        controller.pause().resume();
        idle();
        assertTrue(Store.held(VmgeSDK.mVmgeSDK).isEmpty());

        BillingClient client = Store.client(VmgeSDK.mVmgeSDK);
        // Destroying the activity ends the SDK's billing connection.
        controller.pause().stop().destroy();
        assertFalse(client.isReady());
    }
}
