/*
 * Tests each way showLoginView can end on the welcome screen. A stored token leads straight to the
 * profile request, and a refused token is cleared and the login screen shown. The guest (view 10),
 * Facebook (view 8) and Google (view 9) buttons each sign in through their own server path. The
 * Facebook and Google sign-ins are answered by feeding an activity result back to the test
 * activity.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.settings.PreferenceStore;

import com.calsaza.sdk.models.SDKUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import standin.SdkServer;
import testsupport.AppTestCase;

/** Auto-login and the guest, Facebook and Google sign-ins, each from showLoginView. */
public class SignInTest extends AppTestCase {
    private LoginDialog3 openLogin(Logins logins) {
        consentGiven();
        sdk.showLoginView(activity, logins);
        return awaitShowing(LoginDialog3.class);
    }

    private void storeToken(String token) {
        PreferenceStore.setAccessToken(activity, token);
        SDKUtil.loadGameInfos(activity);
    }

    @Test
    public void storedTokenGoesStraightToTheWelcomeScreen() {
        SdkServer.Account player = server.addAccount("player01", "secret1", "p@mail.vn");
        // server.signIn yields a token the server accepts, so only the profile request is made and
        // the login screen never shows.
        storeToken(server.signIn(player));
        consentGiven();
        Logins logins = new Logins();

        sdk.showLoginView(activity, logins);

        LoginDialog5 welcome = awaitShowing(LoginDialog5.class);
        assertNull(top(LoginDialog3.class));
        assertEquals(Collections.singletonList("/account/profile"), paths());
        click(welcome, 6);
        assertTrue(logins.successes.get(0).startsWith(player.userId + "|player01|"));
    }

    @Test
    public void refusedStoredTokenLogsOutAndShowsTheLoginScreen() {
        // A token the server never issued is refused, after which the stored token is empty and
        // the login screen shows.
        storeToken("expired-token");
        consentGiven();

        sdk.showLoginView(activity, new Logins());

        awaitShowing(LoginDialog3.class);
        assertNull(top(LoginDialog5.class));
        assertEquals("", PreferenceStore.getAccessToken(activity));
    }

    @Test
    public void guestLoginEndsOnTheWelcomeScreenWithTheLinkButton() {
        Logins logins = new Logins();
        click(openLogin(logins), 10);

        LoginDialog5 welcome = awaitShowing(LoginDialog5.class);
        assertEquals(Arrays.asList("/account/guest", "/account/profile"), paths());
        // The guest request sends the device id, and the guest flag is stored; the welcome screen
        // then shows view 9 for linking.
        assertEquals(SDKUtil.getDeviceId(activity), server.requests().get(0).body.get("deviceid").getAsString());
        assertTrue(PreferenceStore.isGuest(activity));
        assertNotNull(welcome.findViewById(9));
        click(welcome, 6);
        assertEquals(1, logins.successes.size());
        // A guest's success entry contains "|guest"; nothing more of it is checked.
        assertTrue(logins.successes.get(0).contains("|guest"));
    }

    /**
     * Taps Facebook, checks that an activity was started for result with the com.facebook.LOGIN
     * action, and answers it with an account in the result's extras.
     */
    private LoginDialog5 facebookLogin(LoginDialog3 login) {
        click(login, 8);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.LOGIN", request.getAction());

        Intent account = new Intent()
                .putExtra("access_token", "fb-token-1")
                .putExtra("user_id", "10001")
                .putExtra("name", "Lan Nguyen")
                .putExtra("email", "lan@mail.vn")
                .putExtra("token_for_business", "biz-10001");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, account);
        return awaitShowing(LoginDialog5.class);
    }

    @Test
    public void facebookLoginUsesTheAccountTheSignInScreenReturns() {
        Logins logins = new Logins();
        LoginDialog5 welcome = facebookLogin(openLogin(logins));
        SdkServer.Request signIn = server.requests().get(0);
        assertEquals("/account/signinFB", signIn.path);
        // fbid comes from the token_for_business extra, not from user_id; fbtoken and email come
        // straight from the result.
        assertEquals("biz-10001", signIn.body.get("fbid").getAsString());
        assertEquals("fb-token-1", signIn.body.get("fbtoken").getAsString());
        assertEquals("lan@mail.vn", signIn.body.get("email").getAsString());
        click(welcome, 6);
        assertEquals(1, logins.successes.size());
    }

    @Test
    public void facebookLoginFromTheLoginScreenReopenedByRegistersBackReachesTheGame() {
        Logins logins = new Logins();
        click(openLogin(logins), 7);
        // View 1 on register goes back to the login screen; Facebook sign-in from there must still
        // report once and leave no login screen.
        click(awaitShowing(LoginDialog4.class), 1);

        click(facebookLogin(awaitShowing(LoginDialog3.class)), 6);
        assertEquals(1, logins.successes.size());
        assertNull(top(LoginDialog3.class));
    }

    @Test
    public void googleLoginUsesTheAccountTheSignInScreenReturns() {
        Logins logins = new Logins();
        click(openLogin(logins), 9);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.getAction());

        // The Google result carries only an id and an email, which are sent as ggid and email to
        // signinGG.
        Intent account = new Intent().putExtra("id", "g-20001").putExtra("email", "minh@mail.vn");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, account);

        LoginDialog5 welcome = awaitShowing(LoginDialog5.class);
        SdkServer.Request signIn = server.requests().get(0);
        assertEquals("/account/signinGG", signIn.path);
        assertEquals("g-20001", signIn.body.get("ggid").getAsString());
        assertEquals("minh@mail.vn", signIn.body.get("email").getAsString());
        click(welcome, 6);
        assertEquals(1, logins.successes.size());
        assertFalse(PreferenceStore.getAccessToken(activity).isEmpty());
    }

    @Test
    public void cancelledGoogleSignInSendsNothing() {
        click(openLogin(new Logins()), 9);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        // A cancelled result with no data must send no request and leave the login screen showing.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();

        assertTrue(server.requests().isEmpty());
        assertTrue(top(LoginDialog3.class).isShowing());
    }
}
