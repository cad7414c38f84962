/*
 * Base for tests that drive the game activity. Before each test it starts an SDK server, points
 * ApiClient at it, and clears the recorded state that the sign-in and tracking classes keep across
 * the whole test process. It then builds MainHunterActivity, takes the SDK object and runs the
 * main looper. After each test it stops the server. The static helpers run the main looper, poll
 * until a condition holds, find and click views in dialogs, and read the last logged Firebase or
 * AppsFlyer event.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import api.ApiClient;
import app.login.LoginDialog3;
import app.login.LoginDialog5;
import app.settings.PreferenceStore;

import com.appsflyer.AppsFlyerLib;
import com.calsaza.sdk.VmgeSDK;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pet.war.MainHunterActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.SdkServer;

/**
 * Starts the game activity, as the app does, against a fresh SDK server stand-in, with the
 * process-wide state of the sign-in and tracking stand-ins cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * A new server is started for each test, so the accounts and requests it records belong to
     * that test only.
     */
    protected SdkServer server;
    protected MainHunterActivity activity;
    /**
     * VmgeSDK.mVmgeSDK as it stands once the activity has been set up.
     */
    protected VmgeSDK sdk;

    @Before
    public void startApp() throws Exception {
        server = SdkServer.start();
        // baseUrl is static and is set before the activity is built, so any request made while the
        // activity starts goes to this test's server.
        ApiClient.baseUrl = server.baseUrl();
        // These singletons live as long as the process, so the previous test's logins and logged
        // events are cleared here.
        LoginManager.getInstance().logOut();
        UnityPlayer.messages.clear();
        AppsFlyerLib.getInstance().eventNames.clear();
        AppsFlyerLib.getInstance().eventValues.clear();
        activity = Robolectric.buildActivity(MainHunterActivity.class).setup().get();
        // Google sign-in and Firebase need a context, so they are cleared only after the activity
        // exists.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        FirebaseAnalytics.getInstance(activity).eventNames.clear();
        FirebaseAnalytics.getInstance(activity).eventParams.clear();
        sdk = VmgeSDK.mVmgeSDK;
        // Runs what the activity posted while it started, so a test begins with the start-up work
        // done.
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void consentGiven() {
        // Stores false for PmsEnabled in PreferenceStore before a login screen is shown.
        PreferenceStore.setPmsEnabled(activity, false);
    }

    public static void idle() {
        // Runs the tasks on the main looper that are due now. Work posted from a test does not run
        // until this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 10 seconds of real time, which lets other threads such as the server finish.
     * Each round runs the main looper and then checks the condition, so the condition is always
     * checked once more before the test fails. An interrupt is rethrown unchecked.
     */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The dialogs on screen, oldest first, loading dialogs left out. */
    protected static List<Dialog> showing() {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Loading spinners are ProgressDialogs, so they never hide the dialog a test is
            // waiting for.
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog))
                dialogs.add(dialog);
        }
        return dialogs;
    }

    protected static <T extends Dialog> T awaitShowing(Class<T> type) {
        // top is called again after the wait, so the dialog returned is the newest of that type
        // that is showing.
        await(type.getSimpleName(), () -> top(type) != null);
        return top(type);
    }

    protected static <T extends Dialog> T top(Class<T> type) {
        List<Dialog> dialogs = showing();
        // Searches from the end, which holds the newest dialog.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)))
                return type.cast(dialogs.get(i));
        }
        return null;
    }

    /** Waits for a confirm dialog, then reads its title and message as "title|message". */
    protected static String awaitAlert() {
        AlertDialog alert = awaitShowing(AlertDialog.class);
        // The text is read before dismiss. A dialog with no title gives "null|message".
        String text = shadowOf(alert).getTitle() + "|" + shadowOf(alert).getMessage();
        alert.dismiss();
        return text;
    }

    protected static void click(Dialog dialog, int id) {
        // Runs the main looper after the click, so the work the click posted is done before the
        // test goes on. type does not do this.
        dialog.findViewById(id).performClick();
        idle();
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** Records what the game's login listener hears. */
    public static class Logins implements VmgeSDK.OnLoginListener {
        /**
         * Each entry is "userId|userName|token", in the order the logins succeeded.
         */
        public final List<String> successes = new ArrayList<>();
        public int failures;

        @Override
        public void onLoginSuccessful(String userId, String userName, String token) {
            successes.add(userId + "|" + userName + "|" + token);
        }

        @Override
        public void onLoginFailed() {
            failures++;
        }
    }

    /** The views of a type in a dialog, in layout order. */
    protected static <T extends View> List<T> views(Dialog dialog, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), type, found);
        return found;
    }

    /**
     * Visits the parent before its children, depth first, which gives the order in the layout.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** Signs in as a new named account through the main login screen, up to the welcome screen. */
    protected LoginDialog5 signedIn(Logins logins, String userName, String password) {
        // The account's email is the user name plus @mail.vn.
        server.addAccount(userName, password, userName + "@mail.vn");
        consentGiven();
        sdk.showLoginView(activity, logins);
        LoginDialog3 login = awaitShowing(LoginDialog3.class);
        // The first EditText in layout order gets the user name. The password field is found by id
        // 4 instead.
        views(login, EditText.class).get(0).setText(userName);
        type(login, 4, password);
        click(login, 5);
        return awaitShowing(LoginDialog5.class);
    }

    protected FirebaseAnalytics firebase() {
        return FirebaseAnalytics.getInstance(activity);
    }

    /** The parameters of the last Firebase event of that name. */
    protected Bundle firebaseEvent(String name) {
        // The event name list and the params list run in parallel. If no event of that name was
        // logged, lastIndexOf gives -1 and get throws.
        return firebase().eventParams.get(firebase().eventNames.lastIndexOf(name));
    }

    /** The values of the last AppsFlyer event of that name. */
    protected static Map<String, Object> appsFlyerEvent(String name) {
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        return appsFlyer.eventValues.get(appsFlyer.eventNames.lastIndexOf(name));
    }

    protected List<String> paths() {
        // The paths are listed in the order the server recorded the requests.
        List<String> paths = new ArrayList<>();
        for (SdkServer.Request request : server.requests())
            paths.add(request.path);
        return paths;
    }
}
