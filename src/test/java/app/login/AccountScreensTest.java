/*
 * Drives the account screens end to end against the SdkServer from AppTestCase. Each test taps
 * views by id and asserts on alert text, the paths of the requests the server recorded, the stored
 * access token and analytics events. Register and forgot password are checked for refusing bad
 * input before any request is sent. Registration and guest linking are checked for the account the
 * server ends up holding. The welcome screen's logout and sdk.logout are checked for emptying the
 * token. Alerts are compared as title, a bar, then message.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.settings.PreferenceStore;
import app.settings.Strings;

import com.appsflyer.AFInAppEventParameterName;
import com.calsaza.sdk.VmgeSDK;
import com.calsaza.sdk.models.SDKUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.SdkServer;
import testsupport.AppTestCase;

/** Register, forgot password, the welcome screen's logout and link, and VmgeSDK.logout. */
public class AccountScreensTest extends AppTestCase {
    /**
     * Consent is marked first so that showLoginView opens the main login screen rather than the
     * privacy dialog.
     */
    private LoginDialog3 openLogin(Logins logins) {
        consentGiven();
        sdk.showLoginView(activity, logins);
        return awaitShowing(LoginDialog3.class);
    }

    /**
     * Sets only as many fields as values are given, in order, so fill(fields, "an_nguyen")
     * replaces the id and keeps the password and email already typed.
     */
    private static void fill(List<EditText> fields, String... values) {
        for (int i = 0; i < values.length; i++)
            fields.get(i).setText(values[i]);
    }

    @Test
    public void registerChecksItsFieldsThenCreatesTheAccount() {
        Logins logins = new Logins();
        click(openLogin(logins), 7);
        LoginDialog4 register = awaitShowing(LoginDialog4.class);
        List<EditText> fields = views(register, EditText.class);

        // Each submit corrects what the previous alert was about. The alerts therefore come in
        // this order: short id, then id characters, then password length, then empty email, and
        // last the unticked terms box.
        fill(fields, "abc", "secret1", "an@mail.vn");
        click(register, 6);
        assertEquals(Strings.popupTitleAlert + "|" + Strings.idInvalidMsg1, awaitAlert());
        fill(fields, "an_nguyen");
        click(register, 6);
        assertEquals(Strings.popupTitleAlert + "|" + Strings.idInvalidMsg2, awaitAlert());
        fill(fields, "annguyen", "12345");
        click(register, 6);
        assertEquals(Strings.popupTitleAlert + "|" + Strings.passwordInvalidMsg1, awaitAlert());
        fill(fields, "annguyen", "secret1", "");
        click(register, 6);
        assertEquals(Strings.popupTitleAlert + "|" + Strings.emailInvalidMsg1, awaitAlert());
        fill(fields, "annguyen", "secret1", "an@mail.vn");
        click(register, 6);
        assertTrue(awaitAlert().endsWith("đồng ý điều khoản sử dụng và chính sách bảo mật."));
        // None of the refused submits may reach the server, including the one stopped only by the
        // terms box.
        assertTrue(server.requests().isEmpty());

        // With the box ticked the same input goes through: signup and then profile are requested.
        views(register, CheckBox.class).get(0).performClick();
        click(register, 6);

        LoginDialog5 welcome = awaitShowing(LoginDialog5.class);
        assertEquals(Arrays.asList("/account/signup", "/account/profile"), paths());
        SdkServer.Account account = server.account("annguyen");
        assertEquals("an@mail.vn", account.email);
        assertFalse(PreferenceStore.getAccessToken(activity).isEmpty());
        assertEquals(account.userId, firebaseEvent("regis").getString("uID"));
        assertEquals("annguyen", appsFlyerEvent("af_complete_registration").get(AFInAppEventParameterName.CONTENT));
        assertEquals(account.userId, appsFlyerEvent("af_complete_registration").get(AFInAppEventParameterName.CUSTOMER_USER_ID));
        // The game's listener hears of the registration only after continue on the welcome screen,
        // as userId|name|token.
        click(welcome, 6);
        assertEquals(account.userId + "|annguyen|" + PreferenceStore.getAccessToken(activity), logins.successes.get(0));
    }

    @Test
    public void forgotPasswordAlertsOnEmptyIdAndReturnsToLoginAfterTheServersAnswer() {
        server.addAccount("player01", "secret1", "player01@mail.vn");
        click(openLogin(new Logins()), 6);
        LoginDialog forgot = awaitShowing(LoginDialog.class);

        // An empty id is refused locally under the error title. An unknown id reaches the server,
        // and its code 3 and message are shown under the error-code title.
        click(forgot, 5);
        assertEquals(Strings.popupTitleError + "|" + Strings.idInvalidMsg0, awaitAlert());
        views(forgot, EditText.class).get(0).setText("nobody99");
        click(forgot, 5);
        assertEquals(Strings.popupTitleErrorCode.replace("@code", "3") + "|Tài khoản không tồn tại", awaitAlert());

        views(forgot, EditText.class).get(0).setText("player01");
        click(forgot, 5);
        // A known id gets the server's answer in a plain AlertDialog; its positive button closes
        // the forgot screen.
        AlertDialog answer = awaitShowing(AlertDialog.class);
        assertEquals("Mật khẩu mới đã được gửi tới email player01@mail.vn", shadowOf(answer).getMessage().toString());
        answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(forgot.isShowing());
        // Forgot password can be opened again, and its view 1 closes it and leaves the login
        // screen showing.
        click(awaitShowing(LoginDialog3.class), 6);
        click(awaitShowing(LoginDialog.class), 1);
        assertNull(top(LoginDialog.class));
        assertTrue(top(LoginDialog3.class).isShowing());
    }

    @Test
    public void welcomeLogoutClearsTheTokenAndShowsTheLoginScreen() {
        Logins logins = new Logins();
        LoginDialog5 welcome = signedIn(logins, "player01", "secret1");
        // A named account's welcome screen has no view 9, which the guest welcome screen does
        // have.
        assertNull(welcome.findViewById(9));

        // View 8 logs out: the token is emptied, the welcome screen closes and the login screen
        // returns, with no login reported to the game.
        click(welcome, 8);

        assertEquals("", PreferenceStore.getAccessToken(activity));
        assertFalse(welcome.isShowing());
        awaitShowing(LoginDialog3.class);
        assertTrue(logins.successes.isEmpty());
    }

    @Test
    public void guestLinksToANamedAccountAndComesBackToTheWelcomeScreen() {
        consentGiven();
        Logins logins = new Logins();
        sdk.showLoginView(activity, logins);
        // View 10 signs in as a guest; the guest's name from SDKUtil.getUserName must then appear
        // on the link screen.
        click(awaitShowing(LoginDialog3.class), 10);
        LoginDialog5 welcome = awaitShowing(LoginDialog5.class);
        String guestName = SDKUtil.getUserName();

        click(welcome, 9);
        LoginDialog2 link = awaitShowing(LoginDialog2.class);
        assertTrue(views(link, TextView.class).stream().anyMatch(v -> v.getText().toString().contains(guestName)));
        List<EditText> fields = views(link, EditText.class);
        fill(fields, "lan", "secret1", "lan@mail.vn");
        // The 3-character id is refused with an alert before anything is linked.
        click(link, 12);
        assertTrue(awaitAlert().startsWith(Strings.popupTitleAlert));
        fill(fields, "lannguyen", "secret1", "lan@mail.vn");
        click(link, 12);

        // A valid link closes the link screen and brings back the welcome screen. Both the
        // server's account and the stored flag stop being guest, and view 9 is gone.
        LoginDialog5 back = awaitShowing(LoginDialog5.class);
        assertFalse(link.isShowing());
        SdkServer.Account account = server.account("lannguyen");
        assertFalse(account.guest);
        assertFalse(PreferenceStore.isGuest(activity));
        assertNull(back.findViewById(9));
        click(back, 6);
        assertTrue(logins.successes.get(0).startsWith(account.userId + "|lannguyen|"));
    }

    @Test
    public void logoutClearsTheTokenAndTellsTheListener() {
        signedIn(new Logins(), "player01", "secret1").dismiss();
        // A one-element array lets the anonymous listener record the callback; checking it right
        // after the call shows the callback ran before logout returned.
        final boolean[] told = {false};

        sdk.logout(new VmgeSDK.OnLogoutListener() {
            @Override
            public void onLogoutSuccessful() {
                told[0] = true;
            }

            @Override
            public void onLogoutFailed() {
            }
        });

        assertTrue(told[0]);
        assertEquals("", PreferenceStore.getAccessToken(activity));
    }
}
