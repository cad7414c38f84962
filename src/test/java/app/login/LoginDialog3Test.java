/*
 * Covers the main login screen: its English labels after changeLanguage(activity, false), and
 * account sign-in through the welcome screen to the game's listener. It also covers the welcome
 * screen's 5-second automatic continue, the local refusal of a short id or password, and the
 * server's error for a wrong password. Signing in types the id into the field beside view 1 and
 * the password into view 4, then taps view 5.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.settings.PreferenceStore;
import app.settings.Strings;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.calsaza.sdk.models.SDKUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import standin.SdkServer;
import testsupport.AppTestCase;

public class LoginDialog3Test extends AppTestCase {
    /**
     * The account field has no id of its own; it is found as the second child of the parent
     * holding view 1.
     */
    private static EditText account(LoginDialog3 login) {
        return (EditText) ((ViewGroup) login.findViewById(1).getParent()).getChildAt(1);
    }

    private LoginDialog3 openLogin(Logins logins) {
        consentGiven();
        sdk.showLoginView(activity, logins);
        return awaitShowing(LoginDialog3.class);
    }

    private void signIn(LoginDialog3 login, String id, String password) {
        account(login).setText(id);
        type(login, 4, password);
        click(login, 5);
    }

    @Test
    public void mainLoginScreenOpensWithItsFieldsButtonsAndTexts() {
        sdk.changeLanguage(activity, false);
        LoginDialog3 login = openLogin(new Logins());

        assertEquals(Strings.loginAccount, account(login).getHint().toString());
        assertEquals(Strings.loginPassword, ((EditText) login.findViewById(4)).getHint().toString());
        assertEquals("Sign in", ((TextView) login.findViewById(5)).getText().toString());
        assertEquals("Forgot password?", ((TextView) login.findViewById(6)).getText().toString());
        assertEquals("Register", ((TextView) login.findViewById(7)).getText().toString());
        // Views 8 to 10 are the image buttons for the other sign-ins, and each must have its
        // drawable set.
        for (int id : new int[]{8, 9, 10}) {
            assertNotNull("sign-in image " + id, ((ImageView) login.findViewById(id)).getDrawable());
        }
        // The guest entry is built last: its label shows the layout was built whole.
        ViewGroup guest = (ViewGroup) login.findViewById(10).getParent();
        assertEquals("Play now", ((TextView) guest.getChildAt(1)).getText().toString());
    }

    @Test
    public void accountLoginReachesTheWelcomeScreenWhoseContinueTellsTheGame() {
        SdkServer.Account player = server.addAccount("player01", "secret1", "player01@mail.vn");
        Logins logins = new Logins();
        LoginDialog3 login = openLogin(logins);

        signIn(login, "player01", "secret1");

        // Signing in closes the login screen, requests signin and then profile, and greets the
        // player by name. The token is stored at once, but the game hears nothing until continue.
        LoginDialog5 welcome = awaitShowing(LoginDialog5.class);
        assertFalse(login.isShowing());
        assertEquals("Xin chào player01", ((TextView) welcome.findViewById(3)).getText().toString());
        assertEquals(Arrays.asList("/account/signin", "/account/profile"), paths());
        String token = PreferenceStore.getAccessToken(activity);
        assertFalse(token.isEmpty());
        assertTrue(logins.successes.isEmpty());
        // Continue reports exactly one success, as userId|name|token, and closes the welcome
        // screen.
        click(welcome, 6);
        assertEquals(Collections.singletonList(player.userId + "|player01|" + token), logins.successes);
        assertFalse(welcome.isShowing());

        // The login is tracked with the user's id and name.
        assertEquals(player.userId, firebase().userId);
        assertEquals(player.userId, AppsFlyerLib.getInstance().customerUserId);
        // Two Firebase events are both named login. The first holds the id and the name in the
        // standard item parameters, and the one firebaseEvent finds also carries uName.
        assertEquals(Arrays.asList("login", "login"), firebase().eventNames);
        Bundle first = firebase().eventParams.get(0);
        assertEquals(player.userId, first.getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("player01", first.getString(FirebaseAnalytics.Param.ITEM_NAME));
        assertEquals("player01", firebaseEvent("login").getString("uName"));
        Map<String, Object> tracked = appsFlyerEvent("af_login");
        assertEquals(player.userId, tracked.get(AFInAppEventParameterName.CUSTOMER_USER_ID));
        assertEquals("player01", tracked.get(AFInAppEventParameterName.CONTENT));
        // The AppsFlyer af_login event pairs the user id and name with SDKUtil.app_id.
        assertEquals(SDKUtil.app_id, tracked.get(AFInAppEventParameterName.DESCRIPTION));
    }

    @Test
    public void welcomeCountdownCompletesTheLoginAfterFiveSeconds() {
        server.addAccount("player02", "secret2", "player02@mail.vn");
        Logins logins = new Logins();
        signIn(openLogin(logins), "player02", "secret2");
        LoginDialog5 welcome = awaitShowing(LoginDialog5.class);

        // The main looper runs in virtual time. After 4 seconds nothing has been reported, and one
        // more second triggers the automatic continue, which reports once and closes the welcome
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(logins.successes.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, logins.successes.size());
        assertTrue(logins.successes.get(0).contains("|player02|"));
        assertFalse(welcome.isShowing());
    }

    @Test
    public void shortIdOrPasswordAlertsAndSendsNothing() {
        LoginDialog3 login = openLogin(new Logins());

        // Both attempts reuse the same screen: the 3-character id is refused first, then the
        // 5-character password, and neither attempt sends a request.
        signIn(login, "abc", "secret1");
        assertEquals(Strings.popupTitleAlert + "|" + Strings.idInvalidMsg1, awaitAlert());
        signIn(login, "player01", "12345");
        assertEquals(Strings.popupTitleAlert + "|" + Strings.passwordInvalidMsg1, awaitAlert());

        assertTrue(server.requests().isEmpty());
        assertTrue(login.isShowing());
    }

    @Test
    public void wrongPasswordShowsTheServersCodeAndMessage() {
        server.addAccount("player01", "secret1", "player01@mail.vn");
        LoginDialog3 login = openLogin(new Logins());

        signIn(login, "player01", "wrong-pass");

        // The server's code 4 replaces @code in the title and its message follows the bar; the
        // screen stays open and no token is stored.
        assertEquals(Strings.popupTitleErrorCode.replace("@code", "4") + "|Sai mật khẩu", awaitAlert());
        assertTrue(login.isShowing());
        assertTrue(PreferenceStore.getAccessToken(activity).isEmpty());
    }
}
