/*
 * Verifies that VmgeSDK.changeLanguage rewrites the public static String fields of Strings in
 * place. The test switches to English and then to Vietnamese, and after each switch it takes a
 * reflection snapshot of every such field. It then checks one known text in each language, that
 * SDKUtil.sdk_language becomes "vi", and that a sample of titles and buttons differ between the
 * two snapshots.
 */
package com.calsaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import app.settings.Strings;

import com.calsaza.sdk.models.SDKUtil;
import com.pet.war.MainHunterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /**
     * Maps each public static String field name of Strings to its current value and fails the test
     * on an empty value. A null value throws here instead, because isEmpty is called on it.
     */
    private static Map<String, String> texts() throws IllegalAccessException {
        Map<String, String> texts = new HashMap<>();
        for (Field field : Strings.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                String value = (String) field.get(null);
                assertFalse(field.getName() + " is empty", value.isEmpty());
                texts.put(field.getName(), value);
            }
        }
        return texts;
    }

    @Test
    public void changeLanguageSwitchesEveryTextBetweenVietnameseAndEnglish() throws Exception {
        Activity activity = Robolectric.buildActivity(MainHunterActivity.class).setup().get();
        // mVmgeSDK is a static instance that exists once the activity above has been set up, so
        // the activity must be built first.
        VmgeSDK sdk = VmgeSDK.mVmgeSDK;

        // false selects English and true selects Vietnamese, as the assertions after each call
        // show.
        sdk.changeLanguage(activity, false);
        Map<String, String> english = texts();
        // The last key of the file is read only when every key before it is there.
        assertEquals("Cannot read the Google profile. ", Strings.ggFailMsg1);

        sdk.changeLanguage(activity, true);
        Map<String, String> vietnamese = texts();
        assertEquals("Không lấy được thông tin Google. ", Strings.ggFailMsg1);
        assertEquals("vi", SDKUtil.sdk_language);

        // Only these eight keys must differ between the two languages; every other key is only
        // required to be non-empty by texts().
        for (String name : new String[]{"mainTitle", "welcomeBtnNext", "loginBtnLogin", "regisBtnRegis",
                "linkAccBtnLink", "forgotPassTitle", "iapTitleFail", "popupTitleErrorCode"}) {
            assertNotEquals(name, english.get(name), vietnamese.get(name));
        }
    }
}
