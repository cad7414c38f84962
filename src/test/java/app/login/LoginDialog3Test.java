package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.settings.Strings;

import com.calsaza.sdk.VmgeSDK;
import com.pet.war.MainHunterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginDialog3Test {
    @Test
    public void mainLoginScreenOpensWithItsFieldsButtonsAndTexts() {
        Activity activity = Robolectric.buildActivity(MainHunterActivity.class).setup().get();
        VmgeSDK.mVmgeSDK.changeLanguage(activity, false);
        LoginDialog3 dialog = new LoginDialog3(activity, null);
        dialog.show();

        assertTrue(dialog.isShowing());
        EditText password = dialog.findViewById(4);
        assertEquals(Strings.loginPassword, password.getHint().toString());
        EditText account = (EditText) ((ViewGroup) dialog.findViewById(1).getParent()).getChildAt(1);
        assertEquals(Strings.loginAccount, account.getHint().toString());
        assertEquals("Sign in", ((TextView) dialog.findViewById(5)).getText().toString());
        assertEquals("Forgot password?", ((TextView) dialog.findViewById(6)).getText().toString());
        assertEquals("Register", ((TextView) dialog.findViewById(7)).getText().toString());
        for (int id : new int[]{8, 9, 10}) {
            assertNotNull("sign-in image " + id, ((ImageView) dialog.findViewById(id)).getDrawable());
        }
        // The guest entry is built last: its label shows the layout was built whole.
        ViewGroup guest = (ViewGroup) dialog.findViewById(10).getParent();
        assertEquals("Play now", ((TextView) guest.getChildAt(1)).getText().toString());
    }
}
