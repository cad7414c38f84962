/*
 * Checks the consent dialog that showLoginView opens while no consent is stored. Its confirm
 * button, view 2, is enabled only while the checkbox is ticked. Confirming stores consent,
 * requests the media-image and notification permissions with code 1000 and opens the login screen,
 * and a later showLoginView skips the dialog. Denying with view 1 closes the dialog with nothing
 * stored, requested or reported.
 */
package app.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.CheckBox;

import com.calsaza.sdk.models.SDKUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import testsupport.AppTestCase;

public class PrivacyDialogTest extends AppTestCase {
    @Test
    public void acceptedConsentIsStoredAsksForPermissionsAndOpensLoginOnce() {
        Logins logins = new Logins();
        sdk.showLoginView(activity, logins);
        PrivacyDialog consent = awaitShowing(PrivacyDialog.class);
        View confirm = consent.findViewById(2);
        assertFalse(confirm.isEnabled());
        CheckBox box = views(consent, CheckBox.class).get(0);
        // Three clicks show that confirm follows the box both ways, and they leave the box ticked.
        box.performClick();
        assertTrue(confirm.isEnabled());
        box.performClick();
        assertFalse(confirm.isEnabled());
        box.performClick();

        click(consent, 2);

        assertFalse(consent.isShowing());
        // Stored consent shows as canShowPMS turning false.
        assertFalse(SDKUtil.canShowPMS(activity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS},
                request.requestedPermissions);
        awaitShowing(LoginDialog3.class).dismiss();

        sdk.showLoginView(activity, logins);
        assertNull(top(PrivacyDialog.class));
        assertTrue(top(LoginDialog3.class).isShowing());
    }

    @Test
    public void deniedConsentLeavesItAtThat() {
        Logins logins = new Logins();
        sdk.showLoginView(activity, logins);
        PrivacyDialog consent = awaitShowing(PrivacyDialog.class);

        click(consent, 1);

        assertFalse(consent.isShowing());
        assertTrue(SDKUtil.canShowPMS(activity));
        assertNull(top(LoginDialog3.class));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Neither a success nor a failure reached the listener.
        assertEquals(0, logins.successes.size() + logins.failures);
    }
}
