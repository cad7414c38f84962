/*
 * Holds user-facing text as public static strings grouped by name prefix, and fills them from a
 * per-language properties file. Until loadStrings succeeds, every field except linkAccTempMsg6 is
 * empty. loadStrings builds the file name from a language code, reads it through
 * AssetPropertiesLoader and copies one key into each field in a fixed order. Because the fields
 * are shared statics, a reload for another language replaces the text for every reader at once,
 * and a partial failure leaves old and new text mixed.
 */
package app.settings;

import android.content.Context;

import java.util.Properties;

public class Strings {
    /**
     * Fields start empty, so readers get "" rather than null before loading, and a failed first
     * load leaves them that way.
     */
    public static String mainTitle = "";
    public static String mainSignInGg = "";
    public static String mainSignInFb = "";
    public static String mainSignInId = "";
    public static String mainSignInGuest = "";
    public static String mainOr = "";
    public static String mainNote = "";

    public static String welcomeId = "";
    public static String welcomeTimeDown = "";
    public static String welcomeBtnNext = "";
    public static String welcomeBtnLogout = "";
    public static String welcomeBtnLink = "";

    public static String loginTitle = "";
    public static String loginAccount = "";
    public static String loginPassword = "";
    public static String loginBtnLogin = "";
    public static String loginBtnRegis = "";
    public static String loginBtnForgot = "";

    public static String regisTitle = "";
    public static String regisAccount = "";
    public static String regisPassword = "";
    public static String regisEmail = "";
    public static String regisBtnRegis = "";
    public static String regisTempTitle = "";
    public static String regisTempMsg2 = "";

    public static String linkAccTitle = "";
    public static String linkAccNote = "";
    public static String linkAccNewAcc = "";
    public static String linkAccPassword = "";
    public static String linkAccEmail = "";
    public static String linkAccBtnSend = "";
    public static String linkAccBtnExit = "";
    public static String linkAccBtnLink = "";
    /**
     * The default is a bare positional placeholder, so String.format(linkAccTempMsg6, "abc") gives
     * "abc" before any file is loaded.
     */
    public static String linkAccTempMsg6 = "%1$s";

    public static String forgotPassTitle = "";
    public static String forgotPassAccount = "";
    public static String forgotPassBtnSend = "";

    public static String changePassTitle ="";
    public static String changePassOtp ="";
    public static String changePassNewPass ="";
    public static String changePassNewPassAgain ="";
    public static String changePassBtnSend = "";
    public static String changePassTempMsg4 = "";
    public static String changePassTempMsg4_1 = "";

    public static String supportTitleTerms = "";
    public static String supportTitlePolicy = "";

    public static String popupTitleError = "";
    public static String popupTitleErrorCode = "";
    public static String popupTitleAlert = "";
    public static String popupBtnClose = "";

    public static String idInvalidMsg0 = "";
    public static String idInvalidMsg1 = "";
    public static String idInvalidMsg2 = "";

    public static String passwordInvalidMsg0 = "";
    public static String passwordInvalidMsg1 = "";
    public static String passwordInvalidMsg2 = "";

    public static String emailInvalidMsg0 = "";
    public static String emailInvalidMsg1 = "";

    public static String otpInvalidMsg0 = "";

    public static String connectFailMsg0 = "";
    public static String loadInfoFailMsg0 = "";

    public static String iapInvalidMsg0 = "";
    public static String iapInvalidMsg1 = "";
    public static String iapInvalidMsg2 = "";
    public static String iapInvalidMsg3 = "";
    public static String iapInvalidMsg4 = "";
    public static String iapInvalidMsg5 = "";

    public static String iapTitleSuccess = "";
    public static String iapTitleFail = "";

    public static String iapSuccessMsg0 = "";
    public static String iapFailMsg0 = "";
    public static String iapFailMsg1 = "";
    public static String iapFailMsg2 = "";
    public static String iapFailMsg3 = "";
    public static String iapFailMsg4 = "";
    public static String iapFailMsg5 = "";

    public static String fbFailMsg0 = "";
    public static String fbFailMsg1 = "";

    public static String ggFailMsg0 = "";
    public static String ggFailMsg1 = "";

    /**
     * Returns nothing and throws nothing; the only sign of a failed load is that fields keep the
     * values they held before the call.
     */
    public static void loadStrings(Context c, String langCode) {
        // A null or empty code falls back to English, so "" reads sdk_language_en.properties and
        // "fr" reads sdk_language_fr.properties.
        if (langCode == null || langCode.length() == 0) {
            langCode = "en";
        }

        try {
            // A new loader is made on each call, and the file name is "sdk_language_" plus the
            // code plus ".properties", with the code used exactly as given.
            AssetPropertiesLoader loader = new AssetPropertiesLoader();
            Properties p = loader.loadProperties(c, "sdk_language_" + langCode + ".properties");

            // getProperty returns null for an absent key, and toString on that null throws into
            // the empty catch, skipping every later assignment. For example, after a successful
            // "en" load, a "fr" file without Login_Title leaves the main and welcome text in
            // French and everything from loginTitle on in English.
            mainTitle = p.getProperty("Main_Title").toString();
            mainSignInGg = p.getProperty("Main_Sigin_GG").toString();
            mainSignInFb = p.getProperty("Main_Sigin_FB").toString();
            mainSignInId = p.getProperty("Main_Sigin_ID").toString();
            mainSignInGuest = p.getProperty("Main_Sigin_Guest").toString();
            mainOr = p.getProperty("Main_Or").toString();
            mainNote = p.getProperty("Main_Note").toString();

            // Keys must match the file exactly, case included, since Properties looks them up only
            // by exact name.
            welcomeId = p.getProperty("Welcome_ID").toString();
            welcomeTimeDown = p.getProperty("Welcome_TimeDown").toString();
            welcomeBtnNext = p.getProperty("Welcome_BtnNext").toString();
            welcomeBtnLogout = p.getProperty("Welcome_BtnLogout").toString();
            welcomeBtnLink = p.getProperty("Welcome_BtnLink").toString();

            loginTitle = p.getProperty("Login_Title").toString();
            loginAccount = p.getProperty("Login_Account").toString();
            loginPassword = p.getProperty("Login_Password").toString();
            loginBtnLogin = p.getProperty("Login_BtnLogin").toString();
            loginBtnRegis = p.getProperty("Login_BtnRegis").toString();
            loginBtnForgot = p.getProperty("Login_BtnForgot").toString();

            // Regis_Temp_Title and Regis_Temp_Msg2 are ordinary keys; a missing one here stops the
            // load just as a missing title would.
            regisTitle = p.getProperty("Regis_Title").toString();
            regisAccount = p.getProperty("Regis_Account").toString();
            regisPassword = p.getProperty("Regis_Password").toString();
            regisEmail = p.getProperty("Regis_Email").toString();
            regisBtnRegis = p.getProperty("Regis_BtnRegis").toString();
            regisTempTitle = p.getProperty("Regis_Temp_Title").toString();
            regisTempMsg2 = p.getProperty("Regis_Temp_Msg2").toString();

            linkAccTitle = p.getProperty("LinkAcc_Title").toString();
            linkAccNote = p.getProperty("LinkAcc_Note").toString();
            linkAccNewAcc = p.getProperty("LinkAcc_NewAcc").toString();
            linkAccPassword = p.getProperty("LinkAcc_Password").toString();
            linkAccEmail = p.getProperty("LinkAcc_Email").toString();
            linkAccBtnSend = p.getProperty("LinkAcc_BtnSend").toString();
            linkAccBtnExit = p.getProperty("LinkAcc_BtnExit").toString();
            linkAccBtnLink = p.getProperty("LinkAcc_BtnLink").toString();
            // Once this line runs, the file's text replaces the placeholder default whatever it
            // contains, so any formatting of this field depends on the file keeping a matching
            // placeholder.
            linkAccTempMsg6 = p.getProperty("LinkAcc_Temp_Msg6").toString();

            forgotPassTitle = p.getProperty("ForgotPass_Title").toString();
            forgotPassAccount = p.getProperty("ForgotPass_Account").toString();
            forgotPassBtnSend = p.getProperty("ForgotPass_BtnSend").toString();

            // ChangePass_Temp_Msg4 and ChangePass_Temp_Msg4_1 are two separate keys, and both must
            // be present.
            changePassTitle = p.getProperty("ChangePass_Title").toString();
            changePassOtp = p.getProperty("ChangePass_OTP").toString();
            changePassNewPass = p.getProperty("ChangePass_NewPass").toString();
            changePassNewPassAgain = p.getProperty("ChangePass_NewPassAgain").toString();
            changePassBtnSend = p.getProperty("ChangePass_BtnSend").toString();
            changePassTempMsg4 = p.getProperty("ChangePass_Temp_Msg4").toString();
            changePassTempMsg4_1 = p.getProperty("ChangePass_Temp_Msg4_1").toString();

            // The key is spelled Support_Title_Terp, and the file needs that exact spelling for
            // supportTitleTerms to load.
            supportTitleTerms = p.getProperty("Support_Title_Terp").toString();
            supportTitlePolicy = p.getProperty("Support_Title_Policy").toString();

            // The popup, validation and purchase keys that follow are read in the same fixed
            // order, so their position decides which fields a missing key leaves stale.
            popupTitleError = p.getProperty("Popup_Title_Error").toString();
            popupTitleErrorCode = p.getProperty("Popup_Title_ErrorCode").toString();
            popupTitleAlert = p.getProperty("Popup_Title_Alert").toString();
            popupBtnClose = p.getProperty("Popup_Btn_Close").toString();

            // Validation messages use numbered keys starting at Msg0, and each number is its own
            // key, not an index into a list.
            idInvalidMsg0 = p.getProperty("ID_Invalid_Msg0").toString();
            idInvalidMsg1 = p.getProperty("ID_Invalid_Msg1").toString();
            idInvalidMsg2 = p.getProperty("ID_Invalid_Msg2").toString();

            passwordInvalidMsg0 = p.getProperty("Password_Invalid_Msg0").toString();
            passwordInvalidMsg1 = p.getProperty("Password_Invalid_Msg1").toString();
            passwordInvalidMsg2 = p.getProperty("Password_Invalid_Msg2").toString();

            emailInvalidMsg0 = p.getProperty("Email_Invalid_Msg0").toString();
            emailInvalidMsg1 = p.getProperty("Email_Invalid_Msg1").toString();

            otpInvalidMsg0 = p.getProperty("OTP_Invalid_Msg0").toString();

            // Connect_Fail_Msg0 is not the connection message that HttpRequestTask.onPostExecute
            // sends, which is fixed in code and not read from this file.
            connectFailMsg0 = p.getProperty("Connect_Fail_Msg0").toString();
            loadInfoFailMsg0 = p.getProperty("LoadInfo_Fail_Msg0").toString();

            iapInvalidMsg0 = p.getProperty("IAP_Invalid_Msg0").toString();
            iapInvalidMsg1 = p.getProperty("IAP_Invalid_Msg1").toString();
            iapInvalidMsg2 = p.getProperty("IAP_Invalid_Msg2").toString();
            iapInvalidMsg3 = p.getProperty("IAP_Invalid_Msg3").toString();
            iapInvalidMsg4 = p.getProperty("IAP_Invalid_Msg4").toString();
            iapInvalidMsg5 = p.getProperty("IAP_Invalid_Msg5").toString();

            iapTitleSuccess = p.getProperty("IAP_Title_Success").toString();
            iapTitleFail = p.getProperty("IAP_Title_Fail").toString();

            // These keys have no underscore after IAP, unlike IAP_Title_Success just above, and
            // must be written that way in the file.
            iapSuccessMsg0 = p.getProperty("IAPSuccess_Msg0").toString();
            iapFailMsg0 = p.getProperty("IAPFail_Msg0").toString();
            iapFailMsg1 = p.getProperty("IAPFail_Msg1").toString();
            iapFailMsg2 = p.getProperty("IAPFail_Msg2").toString();
            iapFailMsg3 = p.getProperty("IAPFail_Msg3").toString();
            iapFailMsg4 = p.getProperty("IAPFail_Msg4").toString();
            iapFailMsg5 = p.getProperty("IAPFail_Msg5").toString();

            // The Facebook and Google failure texts are read last, so they are the first fields
            // left stale when any earlier key is missing.
            fbFailMsg0 = p.getProperty("FBFail_Msg0").toString();
            fbFailMsg1 = p.getProperty("FBFail_Msg1").toString();

            ggFailMsg0 = p.getProperty("GGFail_Msg0").toString();
            // Reaching this line means every key was found, and only then do all fields hold text
            // from the same file.
            ggFailMsg1 = p.getProperty("GGFail_Msg1").toString();
        } catch (Exception ex) {
        }
    }
}
