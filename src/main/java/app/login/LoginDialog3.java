/*
 * Builds a login dialog entirely in code and runs its sign-in flows: ID and password, Facebook,
 * Google and guest. The four sign-in paths post to ApiClient, and a reply with code 1 carries an
 * access token that is saved in SDKUtil and PreferenceStore. That token is then checked by
 * verifyStoredSession, which caches the user's profile and replaces this dialog with LoginDialog5.
 * autoLogin runs the same check against a saved token without showing the dialog, and on failure
 * logs out and asks VmgeSDK to show the login view again. Google and Facebook results return
 * through onActivityResult. computeDialogSize must run before buildLayout, because every size is
 * derived from the dialog dimensions; the constructor keeps that order.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.calsaza.sdk.R;
import com.calsaza.sdk.VmgeSDK;
import com.calsaza.sdk.models.SDKUtil;

import api.ApiClient;
import app.network.RequestListener;
import app.settings.AppConfig;
import app.settings.PreferenceStore;
import app.settings.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own click listener, so every clickable view registers this and onClick
 * dispatches on the numeric view IDs 3 and 5 to 10 set while building the layout. Changing an ID
 * in one place means changing the matching case as well.
 */
public class LoginDialog3 extends Dialog implements View.OnClickListener
{
    /**
     * Must be an Activity. The request callbacks and the sign-in starters cast it to Activity to
     * post to the UI thread and start activities, so any other Context fails with
     * ClassCastException there.
     */
    private final Context context;
    /**
     * Passed unchanged to every dialog this one opens and to showLoginView. This class itself only
     * calls onLoginFailed, from verifyStoredSession when a fresh sign-in is rejected.
     */
    private final VmgeSDK.OnLoginListener loginListener;
    /**
     * Starting values for the sizing fields. buildLayout replaces baseTextSize, margin,
     * buttonHeight, buttonpadding, buttonWidth and cornerRadius from dialogHeight before
     * createInputPanel reads any of them.
     */
    private int baseTextSize = 30;
    private int margin = 8;
    private int buttonHeight = 22;
    private int buttonWidth = 100;
    private int buttonpadding = 15;
    private int cornerRadius = 6;
    /**
     * Loaded from the app's assets in the constructor; createFromAsset throws if a font file is
     * absent, so both files must ship with the app.
     */
    Typeface boldTypeface;
    Typeface semiBoldTypeface;
    /**
     * Pixel sizes filled by computeDialogSize; dialogHeight drives baseTextSize and, through it,
     * nearly every other size.
     */
    private int dialogWidth;
    private int dialogHeight;
    /**
     * Read in computeDialogSize; scaleByDensity depends on it, so it stays zero until that method
     * has run.
     */
    private float density;

    /**
     * Created in the constructor and kept for the dialog's life. onActivityResult hands it every
     * result whose request code is not the Google one, which is how a Facebook login result
     * reaches the callback registered in startFacebookLogin.
     */
    CallbackManager callbackManager = null;
    /**
     * Facebook LoginButton created on the first Facebook attempt and reused after that. It is
     * never added to the layout; it is only clicked from code.
     */
    LoginButton facebookButton = null;

    /**
     * Order matters here. computeDialogSize must fill dialogWidth, dialogHeight and density before
     * buildLayout sizes views from them, and buildLayout must create rootLayout before
     * setContentView attaches it.
     */
    public LoginDialog3(Context context, VmgeSDK.OnLoginListener loginListener)
    {
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        // The screen being built is the one the SDK hands activity results to and checks in showLoginView.
        VmgeSDK.mVmgeSDK.loginDialog = this;
        // Both typefaces must exist before buildLayout runs, because it applies them to every text
        // view it creates.
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Bold.ttf");
        semiBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-SemiBold.ttf");
        // requestWindowFeature must come before setContentView or the platform throws, so the
        // title bar is removed before the layout is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background means only the rounded rootLayout drawable shows,
        // not the dialog's default frame around it.
        Drawable d = new ColorDrawable(Color.WHITE);
        d.setAlpha(0);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(d);
        callbackManager = CallbackManager.Factory.create();
        // Uses the screen size cached in AppConfig rather than measuring the window; see
        // computeDialogSize for worked sizes.
        computeDialogSize(AppConfig.screenWidth, AppConfig.screenHeight);
        buildLayout();
        setContentView(rootLayout);
        // Returns true for the release of the back key, which consumes it so back cannot dismiss
        // the dialog. The press itself and all other keys pass through. Together with the next
        // line, this leaves closing the dialog to its own flows.
        setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP);
        setCanceledOnTouchOutside(false);
    }

    /**
     * baseTextSize is a pixel value, but callers apply the result with COMPLEX_UNIT_SP, which the
     * platform scales by density again; the falling factors offset that second scaling. The
     * factors are 0.4 at density 4 and up, 0.6 in [3, 4), 1 in [2, 3), 1.15 in [1.5, 2), 1.35 in
     * [1, 1.5) and 1 below 1. Example: size 0.15 at density 3.0 gives 0.09, so with baseTextSize
     * 152 the text is 13.68 sp.
     */
    private double scaleByDensity(double size) {
        if (density >= 4.0) {
            size *= 0.4;
        } else if (density >= 3.0 && density < 4.0) {
            size *= 0.6;
        } else if (density >= 2.0) {
            size *= 1;
        } else if (density >= 1.5 && density < 2.0) {
            size *= 1.15;
        } else if (density >= 1.0 && density < 1.5) {
            size *= 1.35;
        } else {
            size *= 1;
        }
        return size;
    }

    // 계정입력판 설정
    private LinearLayout createInputPanel(int layoutHeight)
    {
        // Stacks the ID row, the password row and the login button in a vertical panel that is
        // dialogWidth wide and layoutHeight tall. It reads margin, buttonpadding, buttonWidth,
        // buttonHeight, cornerRadius and baseTextSize, so buildLayout must set them first. It also
        // assigns usernameField, passwordField and passwordToggle, which onClick reads.
        LinearLayout layout = new LinearLayout(context);
        ViewGroup.MarginLayoutParams mlp = new LinearLayout.LayoutParams(dialogWidth, layoutHeight);
        layout.setLayoutParams(mlp);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        try
        {
            // Two margins plus one more are subtracted before the height is split into three
            // slots. Example: layoutHeight 532 (152 × 3.5) and margin 26 give (532 − 52 − 26) / 3
            // = 151. Each input row is then 151 − 13 = 138 px tall, and each icon is 151 / 3 = 50
            // px square.
            int subButtonHeight = (layoutHeight - 2 * margin - margin) / 3;
            // Same formula buildLayout uses for the title, so all text in the panel shares one
            // size.
            float textSize = (float) (baseTextSize * scaleByDensity(0.15));

            // --------------------------------------------[ID입력부]------------------------------------------------
            InputStream is;
            Bitmap bmp;

            is = this.getClass().getResourceAsStream("icons/" + "sdk_bg_viewonly.png");
            // Each image is looked up in three places: a classpath resource relative to this
            // class's package, then SDKUtil.decodeAsset, then the packaged drawable. A later
            // source is tried only when the earlier ones produced no bitmap.
            bmp = BitmapFactory.decodeStream(is);
            if (bmp == null) {
                bmp = SDKUtil.decodeAsset(this.getContext(), "sdk_bg_viewonly.png");
            }
            if (bmp == null) bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_viewonly);
            // This single drawable instance becomes the background of both the ID row and the
            // password row.
            Drawable bgImage = new BitmapDrawable(context.getResources(), bmp);

            LinearLayout.LayoutParams displayParams;
            RelativeLayout.LayoutParams rParams;

            RelativeLayout idOuterLayout = new RelativeLayout(context);
            // Rows are narrower than the panel by buttonpadding on each side and give up half a
            // margin of height, leaving room for their bottom margin.
            displayParams = new LinearLayout.LayoutParams(dialogWidth - (buttonpadding * 2), subButtonHeight - margin / 2);
            displayParams.setMargins(0 , 0, 0, margin);
            idOuterLayout.setPadding(buttonpadding/2, 0, buttonpadding/2, 0);
            idOuterLayout.setLayoutParams(displayParams);
            idOuterLayout.setBackground(bgImage);
            layout.addView(idOuterLayout);

            is = this.getClass().getResourceAsStream("icons/" + "sdk_ic_user.png");
            bmp = BitmapFactory.decodeStream(is);
            if (bmp == null) {
                bmp = SDKUtil.decodeAsset(this.getContext(), "sdk_ic_user.png");
            }
            if (bmp == null) bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_user);
            Bitmap idlogo = bmp;
            ImageView idLogoImage = new ImageView(context);
            // A nonzero ID is needed so the RIGHT_OF rule on the text field can name this icon; ID
            // 2 plays the same part in the password row.
            idLogoImage.setId(1);
            // A square icon a third of the slot height, pinned to the left and centred vertically.
            rParams = new RelativeLayout.LayoutParams(subButtonHeight / 3, subButtonHeight / 3);
            rParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rParams.setMargins(0, 0, 0, 0);
            idLogoImage.setPadding(0, 0, 0, 0);
            idLogoImage.setLayoutParams(rParams);
            idLogoImage.setImageBitmap(idlogo);
            idOuterLayout.addView(idLogoImage);

            // Kept in a field because onClick reads its text for the credential login.
            usernameField = new EditText(context );
            rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Sits to the right of the icon and fills the rest of the row.
            rParams.addRule(RelativeLayout.RIGHT_OF, idLogoImage.getId());
            rParams.setMargins(0, 0,0, 0);
            usernameField.setLayoutParams(rParams);
            usernameField.setPadding(buttonpadding/2, 0, 0, 0);
            usernameField.setHint(Strings.loginAccount);
            usernameField.setHintTextColor(Color.parseColor(AppConfig.overlayColor));
            usernameField.setSingleLine(true);
            usernameField.setBackgroundColor(Color.TRANSPARENT);
            usernameField.setTextColor(Color.parseColor(AppConfig.textColorDark));
            usernameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            usernameField.setTypeface(semiBoldTypeface);
            // IME_FLAG_NO_EXTRACT_UI stops the keyboard from swapping in a full-screen editor in
            // landscape; IME_ACTION_DONE labels the action key Done.
            usernameField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            idOuterLayout.addView(usernameField);

            // 암호입력부
            RelativeLayout pwdOuterLayout = new RelativeLayout(context );
            displayParams = new LinearLayout.LayoutParams(dialogWidth - (buttonpadding * 2), subButtonHeight - margin / 2);
            // The top and bottom margins separate this row from the ID row above and the login
            // button below.
            displayParams.setMargins(0, margin, 0, margin );
            pwdOuterLayout.setPadding(buttonpadding/2, 0, buttonpadding/2, 0);
            pwdOuterLayout.setBackground(bgImage);
            pwdOuterLayout.setLayoutParams(displayParams);
            layout.addView(pwdOuterLayout);

            is = this.getClass().getResourceAsStream("icons/" + "sdk_ic_pass.png");
            bmp = BitmapFactory.decodeStream(is);
            if (bmp == null) {
                bmp = SDKUtil.decodeAsset(this.getContext(), "sdk_ic_pass.png");
            }
            if (bmp == null) bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_pass);
            Bitmap passwordlogo = bmp;
            ImageView passwordLogoImage = new ImageView(context);
            passwordLogoImage.setId(2);
            rParams = new RelativeLayout.LayoutParams(subButtonHeight / 3, subButtonHeight / 3);
            rParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rParams.setMargins(0, 0, 0, 0);
            passwordLogoImage.setPadding(0, 0, 0, 0);
            passwordLogoImage.setLayoutParams(rParams);
            passwordLogoImage.setImageBitmap(passwordlogo);
            pwdOuterLayout.addView(passwordLogoImage);

            is = this.getClass().getResourceAsStream("icons/" + "sdk_ic_eye.png");
            bmp = BitmapFactory.decodeStream(is);
            if (bmp == null) {
                bmp = SDKUtil.decodeAsset(this.getContext(), "sdk_ic_eye.png");
            }
            if (bmp == null) bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_eye);
            Bitmap passwordeye = bmp;
            is = this.getClass().getResourceAsStream("icons/" + "sdk_ic_eye_focus.png");
            bmp = BitmapFactory.decodeStream(is);
            if (bmp == null) {
                bmp = SDKUtil.decodeAsset(this.getContext(), "sdk_ic_eye_focus.png");
            }
            if (bmp == null) bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_eye_focus);
            Bitmap passwordeyefocus = bmp;

            passwordToggle = new ImageView(context);
            // ID 3 has two uses: it is the LEFT_OF anchor for passwordField and the onClick case
            // that toggles password visibility.
            passwordToggle.setId(3);
            rParams = new RelativeLayout.LayoutParams(subButtonHeight / 3, subButtonHeight / 3);
            rParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rParams.setMargins(0, 0, 0, 0);
            passwordToggle.setPadding(0, 0, 0, 0);
            passwordToggle.setLayoutParams(rParams);
            // The drawable is a selector built from the plain and focus eye images. onClick flips
            // this view's selected state on each tap, and the selector reads that state.
            passwordToggle.setImageDrawable(SDKUtil.makeDrawableSelector(SDKUtil.toDrawable(context, passwordeye), SDKUtil.toDrawable(context, passwordeyefocus)));
            passwordToggle.setOnClickListener(this);
            pwdOuterLayout.addView(passwordToggle);

            passwordField = new EditText(context );
            rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rParams.addRule(RelativeLayout.RIGHT_OF, passwordLogoImage.getId());
            // The field fits between the lock icon and the eye toggle, so passwordToggle must
            // already exist when this rule reads its ID.
            rParams.addRule(RelativeLayout.LEFT_OF, passwordToggle.getId());
            rParams.setMargins(0, 0,0, 0);
            passwordField.setId(4);
            passwordField.setLayoutParams(rParams);
            passwordField.setPadding(buttonpadding/2, 0, 0, 0);
            passwordField.setHint(Strings.loginPassword);
            passwordField.setHintTextColor(Color.parseColor(AppConfig.overlayColor));
            passwordField.setSingleLine(true);
            passwordField.setBackgroundColor(Color.TRANSPARENT);
            passwordField.setTextColor(Color.parseColor(AppConfig.textColorDark));
            passwordField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            passwordField.setTypeface(semiBoldTypeface);
            // At first the masking comes from the transformation method on the next line, not from
            // a password input type. The first eye tap switches the field to explicit password
            // variations.
            passwordField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            pwdOuterLayout.addView(passwordField);

            // A rounded rectangle in AppConfig.buttonColor. The radius is the cornerRadius field
            // set from 6 dp in buildLayout, not the 8 dp local that buildLayout uses for its
            // header.
            GradientDrawable normalButton = new GradientDrawable();
            normalButton.setShape(GradientDrawable.RECTANGLE);
            normalButton.setCornerRadius(cornerRadius);

            normalButton.setColor(Color.parseColor(AppConfig.buttonColor));
            // 로그인 버튼
            Button btnLogin = new Button(context);
            // ID 5 is the onClick case that validates and submits the typed credentials.
            btnLogin.setId(5);
            // buttonWidth is the dialog width minus buttonpadding on both sides, and buttonHeight
            // is baseTextSize minus margin: 126 px in the running example.
            mlp = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            mlp.setMargins(0, margin, 0, 0);
            btnLogin.setPadding(0, 0, 0, 0);
            btnLogin.setLayoutParams(mlp);
            btnLogin.setBackground(SDKUtil.makeDrawableSelector(normalButton, normalButton));
            btnLogin.setText(Strings.loginBtnLogin);
            // A null transformation method shows the label exactly as given, without the default
            // all-caps styling for buttons.
            btnLogin.setTransformationMethod(null);
            btnLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            btnLogin.setTypeface(semiBoldTypeface);
            btnLogin.setTextColor(SDKUtil.makeColorSelector(Color.WHITE, Color.WHITE, Color.RED));
            // The button is marked selected from the start, so the text colour selector resolves
            // with the selected state set.
            btnLogin.setSelected(true);
            btnLogin.setOnClickListener(this);
            layout.addView(btnLogin);
        }
        catch (IOException e)
        {
            // On IOException the panel is returned with whatever rows were added before the
            // failure. Any other exception reaches the broader catch in buildLayout, which then
            // skips the rest of the dialog.
            e.printStackTrace();
        }
        return layout;
    }

    private void loginAsGuest()
    {
        // Guest login sends only the device ID. A reply with code 1 saves the returned
        // access_token and runs verifyStoredSession(false). Any other code shows the server's msg
        // under a title that carries that code.
        RequestListener listener = new RequestListener()
        {
            @Override
            public void onStart(int requestCode)
            {
                // Shown when the request starts. Every failure branch below hides it, but the
                // success branch leaves it up for verifyStoredSession, which shows and hides it
                // again.
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, true);
            }

            @Override
            public void onError(int requestCode, String message)
            {
                // Transport errors do not use message; they show code 404 with the generic
                // connection text.
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(404));
                String msg = Strings.connectFailMsg0;
                VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
            }

            @Override
            public void onSuccess(int requestCode, String message)
            {
                try
                {
                    // The reply must be an object with an int code and, when code is 1,
                    // data.access_token. A missing key or a non-JSON body throws JSONException and
                    // ends in the -99 branch.
                    JSONObject result = new JSONObject(message);
                    int code = result.getInt("code");
                    if (code == 1)
                    {
                        JSONObject data = result.getJSONObject("data");
                        String accessToken = data.getString("access_token");

                        // Kept in memory and written to PreferenceStore, where autoLogin looks for
                        // it on a later start.
                        SDKUtil.setAccessToken(accessToken);
                        PreferenceStore.setAccessToken(context, accessToken);
                        ((Activity)context).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Posted to the UI thread because verifyStoredSession's success
                                // path dismisses this dialog and opens another.
                                verifyStoredSession(false);
                            }
                        });
                    }
                    else
                    {
                        // Hidden here because no follow-up request is made on this branch.
                        VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                        String msg = result.getString("msg");
                        String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(code));
                        VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                    }
                }
                catch (JSONException e)
                {
                    VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                    // -99 is the code shown when the reply could not be read in the expected
                    // shape.
                    String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(-99));
                    String msg = Strings.connectFailMsg0;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                }
            }
        };

        // The device ID from SDKUtil is the only credential sent for a guest.
        String deviceId = SDKUtil.getDeviceId(context);
        new ApiClient().guestLogin(deviceId, listener);
    }

    private void fetchFacebookProfile(AccessToken token)
    {
        // Asks the Graph API for the signed-in user's profile in the background. The callback
        // passes the result to loginWithFacebookData, which needs token_for_business and also
        // reads email.
        GraphRequest request = GraphRequest.newMeRequest(token, (object, response) ->
        {
            try
            {
                // A null object means the request failed, and the response error's message is
                // appended to fbFailMsg1.
                if (object != null)
                {
                    loginWithFacebookData(object, token);
                }
                else
                {
                    String title = Strings.popupTitleError;
                    String msg = Strings.fbFailMsg1 + response.getError().getErrorMessage();
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                }
            }
            catch (Exception e)
            {
                // Any exception inside the callback, including a failed response that carries no
                // error object, ends in the plain fbFailMsg1 popup instead of propagating.
                String title = Strings.popupTitleError;
                String msg = Strings.fbFailMsg1;
                VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
            }
        });
        Bundle parameters = new Bundle();
        // Of these fields, only token_for_business and email are read later.
        parameters.putString("fields", "id,name,email," + "token_for_business"+ "," + "ids_for_business");
        request.setParameters(parameters);
        // Returns at once; the lambda above runs when the response arrives.
        request.executeAsync();
    }

    // 구글회원가입
    private void loginWithGoogleAccount(GoogleSignInAccount account)
    {
        // Sends the Google account ID and email together with the device ID, and handles a code-1
        // reply like the other paths. The loading indicator is hidden on every reply before the
        // code is checked, so verifyStoredSession's own onStart shows it again.
        RequestListener listener = new RequestListener()
        {
            @Override
            public void onStart(int requestCode)
            {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, true);
            }

            @Override
            public void onError(int requestCode, String message)
            {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(404));
                String msg = Strings.connectFailMsg0;
                VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
            }

            @Override
            public void onSuccess(int requestCode, String message)
            {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                try
                {
                    JSONObject result = new JSONObject(message);
                    int code = result.getInt("code");
                    // msg is required on every reply here, code 1 included; without it the reply
                    // goes to the -99 branch even if data holds a token.
                    String msg = result.getString("msg");
                    if (code == 1)
                    {
                        JSONObject data = result.getJSONObject("data");
                        String accessToken = data.getString("access_token");

                        SDKUtil.setAccessToken(accessToken);
                        PreferenceStore.setAccessToken(context, accessToken);
                        ((Activity)context).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                verifyStoredSession(false);
                            }
                        });
                    }
                    else
                    {
                        String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(code));
                        VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(-99));
                    String msg = Strings.connectFailMsg0;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                }
            }
        };

        String deviceId = SDKUtil.getDeviceId(context);
        String email = account.getEmail();
        // The ID and email come straight from the account, whether startGoogleLogin reused it or
        // the sign-in screen returned it.
        String googleId = account.getId();
        new ApiClient().signInGoogle(googleId, email, deviceId, listener);
    }

    private void handleGoogleSignInTask(Task<GoogleSignInAccount> completedTask)
    {
        // Unwraps the sign-in result. getResult throws ApiException when sign-in did not succeed,
        // and the status code decides what the user sees.
        try
        {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            loginWithGoogleAccount(account);
        }
        catch (ApiException e)
        {
            e.printStackTrace();
            // Status 12501 returns quietly with no popup. Every other status shows ggFailMsg0
            // followed by the exception's localized message.
            if (e.getStatusCode() == 12501)
            {
                return;
            }
            String title = Strings.popupTitleError;
            String errorMsg = Strings.ggFailMsg0 + e.getLocalizedMessage();
            VmgeSDK.mVmgeSDK.showConfirmDialog(title, errorMsg);
        }
    }

    // ID, 암호 로그인
    private void loginWithCredentials(String userId, String password)
    {
        // Sends the trimmed user ID and password, already checked by isValidCredentials, with the
        // device ID. Replies are handled exactly as in loginAsGuest.
        RequestListener listener = new RequestListener()
        {
            @Override
            public void onStart(int requestCode)
            {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, true);
            }

            @Override
            public void onError(int requestCode, String message)
            {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(404));
                String msg = Strings.connectFailMsg0;
                VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
            }

            @Override
            public void onSuccess(int requestCode, String message)
            {
                try
                {
                    JSONObject result = new JSONObject(message);
                    int code = result.getInt("code");
                    if (code == 1)
                    {
                        JSONObject data = result.getJSONObject("data");
                        String accessToken = data.getString("access_token");

                        SDKUtil.setAccessToken(accessToken);
                        PreferenceStore.setAccessToken(context, accessToken);
                        ((Activity)context ).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                verifyStoredSession(false);
                            }
                        });
                    }
                    else
                    {
                        // Hidden only on the failure branches; the success branch leaves it to
                        // verifyStoredSession.
                        VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                        String msg = result.getString("msg");
                        String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(code));
                        VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                    }
                }
                catch (JSONException e)
                {
                    VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                    String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(-99));
                    String msg = Strings.connectFailMsg0;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                }
            }
        };

        String deviceId = SDKUtil.getDeviceId(context);
        new ApiClient().signIn(userId, password, deviceId, listener);
    }

    // 페이스북회원가입
    private void loginWithFacebookData(JSONObject object, AccessToken token)
    {
        // Turns the Graph profile into a backend login. token_for_business is required, while the
        // Facebook access token and email go along with it, and a code-1 reply continues through
        // verifyStoredSession(false).
        RequestListener listener = new RequestListener()
        {
            @Override
            public void onStart(int requestCode)
            {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, true);
            }

            @Override
            public void onError(int requestCode, String message)
            {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(404));
                String msg = Strings.connectFailMsg0;
                VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
            }

            @Override
            public void onSuccess(int requestCode, String message)
            {
                try
                {
                    JSONObject result = new JSONObject(message);
                    int code = result.getInt("code");
                    if (code == 1)
                    {
                        JSONObject data = result.getJSONObject("data");
                        String accessToken = data.getString("access_token");

                        SDKUtil.setAccessToken(accessToken);
                        PreferenceStore.setAccessToken(context, accessToken);
                        ((Activity)context).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                verifyStoredSession(false);
                            }
                        });
                    }
                    else
                    {
                        VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                        String msg = result.getString("msg");
                        String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(code));
                        VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                    }
                }
                catch (JSONException e)
                {
                    VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                    String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(-99));
                    String msg = Strings.connectFailMsg0;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                }
            }
        };

        // Both default to empty so a missing key still leaves a value. The reads run in order, so
        // a missing token_for_business also leaves email empty, while a missing email keeps the
        // token already read.
        String tokenForBusiness = "";
        String email = "";
        try
        {
            tokenForBusiness = object.getString("token_for_business");
            email = object.getString("email");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // token is never null here, because both callers check AccessToken.getCurrentAccessToken
        // before passing it in.
        String accessToken = token.getToken();
        // Without a business token no request is sent. An alert shows connectFailMsg0 with -101
        // appended, and the loading indicator, which was never started, stays hidden. Example: a
        // profile with only id and email takes this branch.
        if (tokenForBusiness.length() == 0)
        {
            String title = Strings.popupTitleAlert;
            String errorMsg = Strings.connectFailMsg0 + ", (-101)";
            VmgeSDK.mVmgeSDK.showConfirmDialog(title, errorMsg);
            return;
        }

        String deviceId = SDKUtil.getDeviceId(context);
        new ApiClient().signInFacebook(tokenForBusiness, accessToken, email, deviceId, listener);
    }

    // 가입정보가 있는가 검사
    private void verifyStoredSession(boolean retry)
    {
        // Asks ApiClient.fetchProfile for the current user. On code 1 it caches the profile and
        // replaces this dialog with LoginDialog5. retry decides what a failure does: true, used by
        // autoLogin, logs out and then calls showLoginView; false, used after a fresh sign-in,
        // calls onLoginFailed and shows a popup. Transport errors, codes other than 1 and
        // unreadable replies all follow this split.
        RequestListener listener = new RequestListener()
        {
            @Override
            public void onStart(int requestCode)
            {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, true);
            }

            @Override
            public void onError(int requestCode, String message)
            {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                if (retry)
                {
                    // Logout runs first, and the login view is requested only from its success
                    // callback.
                    VmgeSDK.mVmgeSDK.logout(new VmgeSDK.OnLogoutListener()
                    {
                        @Override
                        public void onLogoutSuccessful()
                        {
                            VmgeSDK.mVmgeSDK.showLoginView(context, loginListener);
                        }

                        @Override
                        public void onLogoutFailed()
                        {
                        }
                    });
                }
                else
                {
                    loginListener.onLoginFailed();
                    String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(404));
                    String msg = Strings.connectFailMsg0;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                }
            }

            @Override
            public void onSuccess(int requestCode, String message)
            {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                Activity activity = (Activity)context;
                try
                {
                    JSONObject json = new JSONObject(message);
                    int code = json.getInt("code");
                    if (code == 1)
                    {
                        JSONObject data = json.getJSONObject("data");

                        // Every field of data is required. A missing lastloginmsg, userid,
                        // username or isguest throws into the catch below, after any earlier
                        // fields have already been stored.
                        SDKUtil.LastLoginMsg = data.getString("lastloginmsg");
                        SDKUtil.setUserID(data.getString("userid"));

                        String userName = data.getString("username");
                        SDKUtil.setUserName(userName);
                        PreferenceStore.setUserName(context, userName);

                        // The guest flag is kept in two places: AppConfig.isGuest for this run and
                        // PreferenceStore for later ones.
                        AppConfig.isGuest = data.getBoolean("isguest");
                        PreferenceStore.setGuest(context, AppConfig.isGuest);

                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // This dialog is dismissed and LoginDialog5 takes over with the
                                // same listener; this dialog does not report success to the
                                // listener itself.
                                dismiss();
                                LoginDialog5 dialog = new LoginDialog5(context, loginListener);
                                dialog.show();
                            }
                        });
                    }
                    else
                    {
                        if (retry)
                        {
                            VmgeSDK.mVmgeSDK.logout(new VmgeSDK.OnLogoutListener()
                            {
                                @Override
                                public void onLogoutSuccessful()
                                {
                                    VmgeSDK.mVmgeSDK.showLoginView(context, loginListener);
                                }

                                @Override
                                public void onLogoutFailed()
                                {
                                }
                            });
                        }
                        else
                        {
                            // getString throws if msg is absent; that happens inside the try, so
                            // the reply is reported through the -99 branch.
                            String msg = json.getString("msg");
                            loginListener.onLoginFailed();
                            String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(code));
                            VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                        }
                    }
                }
                catch (JSONException e)
                {
                    if (retry)
                    {
                        VmgeSDK.mVmgeSDK.logout(new VmgeSDK.OnLogoutListener()
                        {
                            @Override
                            public void onLogoutSuccessful()
                            {
                                VmgeSDK.mVmgeSDK.showLoginView(context, loginListener);
                            }

                            @Override
                            public void onLogoutFailed()
                            {
                            }
                        });
                    }
                    else
                    {
                        loginListener.onLoginFailed();
                        String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(-99));
                        String msg = Strings.connectFailMsg0;
                        VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                    }
                }
            }
        };
        new ApiClient().fetchProfile(context, listener);
    }

    private boolean isValidCredentials(String userid, String password)
    {
        // Checks lengths only, on values onClick has already trimmed, and reports the first
        // problem found: an ID shorter than 6 first, then a password shorter than 6. Example: ID
        // "abc" with password "12" shows only idInvalidMsg1, and ID "abcdef" with password "12345"
        // shows passwordInvalidMsg1. Six characters in each passes.
        String title, msg;
        if (userid.length() < 6) {
            title = Strings.popupTitleAlert;
            msg = Strings.idInvalidMsg1;
        } else if (password.length() < 6) {
            title = Strings.popupTitleAlert;
            msg = Strings.passwordInvalidMsg1;
        } else
            return true;

        VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
        return false;
    }

    /**
     * Facebook Login
     */
    private void startFacebookLogin() {
        // The button is created once with public_profile and email permissions and the rerequest
        // auth type, so permissions the user declined earlier are asked for again.
        if (facebookButton == null) {
            facebookButton = new LoginButton(context);
            facebookButton.setPermissions(Arrays.asList("public_profile", "email"));
            facebookButton.setAuthType("rerequest");
        }
        // performClick starts the Facebook login. The outcome comes back as an activity result,
        // which onActivityResult forwards to callbackManager and from there to the callback
        // registered next.
        facebookButton.performClick();
        // Registered again on every call, on the same reused button and callbackManager.
        facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The LoginResult itself is not read; the current global token is checked instead,
                // and a null token shows fbFailMsg0.
                if (AccessToken.getCurrentAccessToken() != null) {
                    fetchFacebookProfile(AccessToken.getCurrentAccessToken());
                } else {
                    String title = Strings.popupTitleError;
                    String msg = Strings.fbFailMsg0;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                String title = Strings.popupTitleError;
                String msg = Strings.fbFailMsg0 + error.getMessage();
                VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
            }
        });
    }

    /**
     * Google Login
     */
    private void startGoogleLogin() {
        // An account already signed in on this device is reused with no UI. Otherwise the sign-in
        // screen is started for a result, with email requested.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null)
        {
            loginWithGoogleAccount(account);
        }
        else
        {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            // The sign-in screen's result comes back under AppConfig.defaultRequestCode, which is
            // the code onActivityResult checks to route it to handleGoogleSignInTask.
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, gso);
            ((Activity) context).startActivityForResult(googleSignInClient.getSignInIntent(), AppConfig.defaultRequestCode);
        }
    }

    public void computeDialogSize(int width, int height) {
        // Tablets size the dialog from the shorter screen side: 65% of it for the height and 1.1
        // times that for the width, so 1600 × 2560 gives height 1040 and width 1144. Phones use
        // 90% of the shorter side as the smaller dimension. Portrait 1080 × 1920 gives width 972
        // and height (int)(972 × 1.1) = 1069; landscape 1920 × 1080 gives height 972 and width
        // 1069.
        if(SDKUtil.isTablet(context)) {
            dialogHeight = (int) (Math.min(width, height) * 0.65);
            dialogWidth = (int) (dialogHeight * 1.1);
        } else {
            if (width < height) {
                dialogWidth = (int) (width * 0.90);
                dialogHeight = (int) (dialogWidth * 1.1);
            } else {
                dialogHeight = (int) (height * 0.90);
                dialogWidth = (int) (dialogHeight * 1.1);
            }
        }
        // Density is read here as well, so calling this method again also refreshes
        // scaleByDensity's input. This method does not rebuild the layout.
        density = context.getResources().getDisplayMetrics().density;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Google results are matched by request code; every other result goes to the Facebook
        // callbackManager.
        if (requestCode == AppConfig.defaultRequestCode)
        {
            // resultCode is not checked because failure or cancellation shows up as the task's
            // ApiException in handleGoogleSignInTask.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInTask(task);
        } else if (callbackManager != null)
        {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    //--------------------------------------[UI 배치함수]--------------------------------------------------------------


    private LinearLayout rootLayout;
    private ImageView passwordToggle;  // 비밀번호보기

    /**
     * Both fields are created in createInputPanel, and onClick reads them for the credential
     * login.
     */
    private EditText usernameField;
    private EditText passwordField;

    public void buildLayout()
    {
        // Creates the view tree from top to bottom: the title bar, then the account area with the
        // input panel, links and an "or" divider, then the row of Facebook, Google and guest
        // buttons. Any exception is caught and logged, leaving rootLayout with only the parts
        // built so far. computeDialogSize must have run first.
        try {
            // Read once for the elevation check below.
            int sdkVersion = Build.VERSION.SDK_INT;

            // ---------------------------- [Dialog이고 외곽이 존재하는 판] --------------------------------------
            rootLayout = new LinearLayout(context);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(SDKUtil.convertDpToPixel(8f, context));
            drawable.setColor(Color.parseColor(AppConfig.backgroundColor));
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootLayout.setLayoutParams(layoutParams);
            rootLayout.setBackground(drawable);


            LinearLayout layoutAll = new LinearLayout(context);
            ViewGroup.MarginLayoutParams mlpPanel = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            mlpPanel.setMargins(0, 0, 0, 0);
            layoutAll.setLayoutParams(mlpPanel);
            layoutAll.setOrientation(LinearLayout.VERTICAL);
            rootLayout.addView(layoutAll);

            // All sizes scale from one seventh of the dialog height. With dialogHeight 1069,
            // baseTextSize is 152, margin is (int)(152 × 0.35) / 2 = 53 / 2 = 26, and buttonHeight
            // is 152 − 26 = 126. These must be set before createInputPanel is called below.
            baseTextSize = dialogHeight/7;
            margin = (int)(baseTextSize * 0.35)/2;
            buttonHeight = baseTextSize - margin;
            // buttonWidth is the shared width of the input rows, the login button, the link row
            // and the divider.
            buttonpadding = (int) SDKUtil.convertDpToPixel(15f, context);
            buttonWidth = dialogWidth - (buttonpadding * 2);
            cornerRadius = (int) SDKUtil.convertDpToPixel(6f, context);
            // This local hides the cornerRadius field for the rest of the method. The header uses
            // 8 dp, while createInputPanel reads the field and rounds the login button with 6 dp.
            float cornerRadius = SDKUtil.convertDpToPixel(8f, context);

            // -------------------------------[제목부현]------------------------------
            GradientDrawable headerBgDrawable = new GradientDrawable();
            headerBgDrawable.setShape(GradientDrawable.RECTANGLE);
            // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the top corners are rounded, matching the root's 8 dp corners.
            headerBgDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
            headerBgDrawable.setColor(Color.TRANSPARENT);
            RelativeLayout layoutTitle = new RelativeLayout(context);
            // The title bar is 0.7 × baseTextSize tall: 106 px in the running example.
            ViewGroup.MarginLayoutParams mlp = new LinearLayout.LayoutParams(dialogWidth, (int) (baseTextSize * 0.7));
            mlp.setMargins(0, 0, 0, 0);
            layoutTitle.setLayoutParams(mlp);
            layoutTitle.setBackground(headerBgDrawable);
            // setElevation exists only from API 21, which is why the version is checked.
            if (sdkVersion >= 21) layoutTitle.setElevation(2f);
            layoutAll.addView(layoutTitle);

            // With baseTextSize 152 this is 22.8 sp at density 2 and 13.68 sp at density 3. Labels
            // further down use this size minus 2, 3 or 4.
            float textSize = (float) (baseTextSize * scaleByDensity(0.15));

            TextView tvTitle = new TextView(context);
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rParams.setMargins(0, 0, 0, 0);
            tvTitle.setLayoutParams(rParams);
            tvTitle.setText(Strings.mainTitle);
            tvTitle.setPadding(0, margin, 0, 0);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tvTitle.setTypeface(boldTypeface);
            tvTitle.setTextColor(Color.parseColor("#000000"));
            layoutTitle.addView(tvTitle);

            // -------------------------------[계정입력판 배치]---------------------------------------------
            // ID입력 기본판
            LinearLayout layoutAccount = new LinearLayout(context );
            // The account area is 4.3 × baseTextSize tall. createInputPanel gets 3.5 of that, the
            // link row 0.5 and the divider a third, and the panel is built only after the sizing
            // fields above are set.
            mlp = new LinearLayout.LayoutParams(dialogWidth, (int) (baseTextSize * 4.3));
            mlp.setMargins(0, margin, 0, 0);
            layoutAccount.setLayoutParams(mlp);
            layoutAccount.setOrientation(LinearLayout.VERTICAL);
            layoutAccount.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
            layoutAll.addView(layoutAccount);

            // --------------------------------------------[ID입력부]------------------------------------------------
            // 계정입력판
            LinearLayout layoutInput = createInputPanel( (int) (baseTextSize * 3.5));

            layoutAccount.addView(layoutInput);

            // Forgot password   # Register
            RelativeLayout layoutLinks = new RelativeLayout(context );
            mlp = new LinearLayout.LayoutParams(buttonWidth, (int)(baseTextSize * 0.5));
            layoutLinks.setLayoutParams(mlp);
            layoutAccount.addView(layoutLinks);

            TextView tvForgot = new TextView(context );
            // IDs 6 and 7 are the onClick cases that open LoginDialog and LoginDialog4 in place of
            // this dialog.
            tvForgot.setId( 6);
            rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mlp.setMargins(0, 0, 0, 0);
            tvForgot.setGravity(Gravity.CENTER_HORIZONTAL);
            tvForgot.setLayoutParams(rParams);
            tvForgot.setText(Strings.loginBtnForgot);
            tvForgot.setTextColor(SDKUtil.makeColorSelector(Color.parseColor(AppConfig.accentColor), Color.parseColor(AppConfig.accentColor), Color.RED));
            tvForgot.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 2);
            tvForgot.setTypeface(semiBoldTypeface);
            tvForgot.setOnClickListener(this);
            layoutLinks.addView(tvForgot);

            TextView tvRegister = new TextView(context );
            tvRegister.setId( 7);
            rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mlp.setMargins(0, 0, 0, 0);
            tvRegister.setGravity(Gravity.CENTER_HORIZONTAL);
            tvRegister.setLayoutParams(rParams);
            tvRegister.setText(Strings.loginBtnRegis);
            tvRegister.setTextColor(SDKUtil.makeColorSelector(Color.parseColor(AppConfig.accentColor), Color.parseColor(AppConfig.accentColor), Color.RED));
            tvRegister.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 2);
            tvRegister.setTypeface(semiBoldTypeface);
            tvRegister.setOnClickListener(this);
            layoutLinks.addView(tvRegister);

            // OR Layout
            RelativeLayout orLayout = new RelativeLayout(context );
            mlp = new LinearLayout.LayoutParams(buttonWidth, baseTextSize / 3);
            mlp.setMargins(0, 0, 0, 0);
            orLayout.setLayoutParams(mlp);
            orLayout.setBackgroundColor(Color.TRANSPARENT);
            layoutAccount.addView(orLayout);



            // A one-pixel line the full button width, centred in the row. The "or" label added
            // next is centred over it, and its opaque textColorLight background covers the middle
            // of the line, leaving two segments.
            View lineLeft = new View(context );
            rParams = new RelativeLayout.LayoutParams(buttonWidth, 1);
            rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rParams.setMargins(8,0,8,0);
            lineLeft.setLayoutParams(rParams);
            lineLeft.setBackgroundColor(Color.parseColor(AppConfig.overlayColor));
            orLayout.addView(lineLeft);

            TextView textOr = new TextView(context );
            rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textOr.setLayoutParams(rParams);
            textOr.setText(Strings.mainOr);
            textOr.setPadding(buttonpadding / 2, 0, buttonpadding / 2, 0);
            textOr.setGravity(Gravity.CENTER);
            textOr.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 4);
            textOr.setTypeface(semiBoldTypeface);
            textOr.setTextColor(Color.parseColor(AppConfig.textColorDark));
            textOr.setBackgroundColor(Color.parseColor(AppConfig.textColorLight));
            orLayout.addView(textOr);


            // -------------------------------[소셜회원가입폼 배치]------------------------------------------
            LinearLayout buttonsLayout = new LinearLayout(context );
            // The social row is 2 × baseTextSize tall, padded by buttonpadding at the sides and by
            // margin at the top and bottom, with its three columns centred.
            mlp = new LinearLayout.LayoutParams(dialogWidth, baseTextSize * 2);
            mlp.setMargins(0, 0, 0, 0);
            buttonsLayout.setLayoutParams(mlp);
            buttonsLayout.setPadding(buttonpadding, margin, buttonpadding, margin);
            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonsLayout.setGravity(Gravity.CENTER);
            layoutAll.addView(buttonsLayout);

            // Same three-source image lookup as in createInputPanel.
            InputStream is = this.getClass().getResourceAsStream("icons/" + "sdk_ic_fb.png");
            Bitmap bmp = BitmapFactory.decodeStream(is);
            if (bmp == null) {
                bmp = SDKUtil.decodeAsset(this.getContext(), "sdk_ic_fb.png");
            }
            if (bmp == null) bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_fb);
            Bitmap fb = bmp;

            is = this.getClass().getResourceAsStream("icons/" + "sdk_ic_google.png");
            bmp = BitmapFactory.decodeStream(is);
            if (bmp == null) {
                bmp = SDKUtil.decodeAsset(this.getContext(), "sdk_ic_google.png");
            }
            if (bmp == null) bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_google);
            Bitmap google = bmp;

            is = this.getClass().getResourceAsStream("icons/" + "sdk_ic_guest.png");
            bmp = BitmapFactory.decodeStream(is);
            if (bmp == null) {
                bmp = SDKUtil.decodeAsset(this.getContext(), "sdk_ic_guest.png");
            }
            if (bmp == null) bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_guest);
            Bitmap guest = bmp;

            // The icon size is capped by the row's usable height. With baseTextSize 152 and margin
            // 26 this is (int)(273.6 − 52 − 98.8) = 122.
            int allLayoutHeight = (int)(baseTextSize * 1.8 - margin * 2 - baseTextSize * 0.65);
            // The other cap is a quarter of buttonWidth, so three icons and their gaps fit. If
            // buttonWidth is 882, that quarter is 220 and imgWidth is 122.
            int imgWidth = Math.min(buttonWidth/4, allLayoutHeight);
            LinearLayout.LayoutParams buttonParams;
            // This local hides the margin field from here to the end of the method and sets the
            // left gap before the Google and guest columns. With buttonWidth 882 and imgWidth 122:
            // (int)((882 − 366) / 3.5) = 147.
            int margin = (int)((buttonWidth - imgWidth * 3) / 3.5);

            // 페이스북회원가입입구
            LinearLayout facebookSignInLayout = new LinearLayout(context );
            // Each column is an icon above a label, sized to wrap its content; only the Google and
            // guest columns get a left margin.
            buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            facebookSignInLayout.setLayoutParams(buttonParams);
            facebookSignInLayout.setOrientation(LinearLayout.VERTICAL);
            facebookSignInLayout.setGravity(Gravity.CENTER);
            buttonsLayout.addView(facebookSignInLayout);

            ImageView btnFacebook = new ImageView(context);
            // IDs 8, 9 and 10 are the onClick cases for Facebook, Google and guest sign-in.
            btnFacebook.setId( 8);
            mlp = new LinearLayout.LayoutParams(imgWidth, imgWidth);
            mlp.setMargins(0, 0, 0, 0);
            btnFacebook.setLayoutParams(mlp);
            btnFacebook.setPadding(0, 0, 0, 0);
            btnFacebook.setBackgroundColor(Color.TRANSPARENT);
            btnFacebook.setImageBitmap(fb);
            btnFacebook.setScaleType(ImageView.ScaleType.FIT_CENTER);
            btnFacebook.setOnClickListener(this);
            facebookSignInLayout.addView(btnFacebook);

            TextView textFacebook = new TextView(context );
            buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textFacebook.setLayoutParams(buttonParams);
            // The provider names are literal text, while the guest label comes from Strings.
            textFacebook.setText("Facebook");
            textFacebook.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 3);
            textFacebook.setTypeface(semiBoldTypeface);
            textFacebook.setTextColor(Color.parseColor(AppConfig.textColorDark));
            facebookSignInLayout.addView(textFacebook);

            // 구글회원가입입구
            LinearLayout googleSignInLayout = new LinearLayout(context );
            mlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mlp.setMargins(margin, 0, 0, 0);
            googleSignInLayout.setLayoutParams(mlp);
            googleSignInLayout.setOrientation(LinearLayout.VERTICAL);
            googleSignInLayout.setGravity(Gravity.CENTER);
            buttonsLayout.addView(googleSignInLayout);

            ImageView btnGoogle = new ImageView(context);
            btnGoogle.setId(9);
            btnGoogle.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth));
            btnGoogle.setBackgroundColor(Color.TRANSPARENT);
            btnGoogle.setImageBitmap(google);
            btnGoogle.setScaleType(ImageView.ScaleType.FIT_CENTER);
            btnGoogle.setOnClickListener(this);
            googleSignInLayout.addView(btnGoogle);

            TextView textGoogle = new TextView(context );
            textGoogle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textGoogle.setText("Google");
            textGoogle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 3);
            textGoogle.setTypeface(semiBoldTypeface);
            textGoogle.setTextColor(Color.parseColor(AppConfig.textColorDark));
            googleSignInLayout.addView(textGoogle);

            LinearLayout gameSignInLayout = new LinearLayout(context);
            mlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mlp.setMargins(margin, 0, 0, 0);
            gameSignInLayout.setLayoutParams(mlp);
            gameSignInLayout.setOrientation(LinearLayout.VERTICAL);
            gameSignInLayout.setGravity(Gravity.CENTER);
            buttonsLayout.addView(gameSignInLayout);

            ImageView btnGuest = new ImageView(context );
            btnGuest.setId(10);
            btnGuest.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth));
            btnGuest.setPadding(0, 0, 0, 0);
            btnGuest.setBackgroundColor(Color.TRANSPARENT);
            btnGuest.setImageBitmap(guest);
            btnGuest.setScaleType(ImageView.ScaleType.FIT_CENTER);
            btnGuest.setOnClickListener(this);
            gameSignInLayout.addView(btnGuest);

            TextView textGuest = new TextView(context );
            textGuest.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textGuest.setText(Strings.mainSignInGuest);
            textGuest.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 3);
            textGuest.setTypeface(semiBoldTypeface);
            textGuest.setTextColor(Color.parseColor(AppConfig.textColorDark));
            gameSignInLayout.addView(textGuest);
        }
        catch (Exception e) {
            // A failure here is only logged; the constructor still calls setContentView with
            // rootLayout as far as it got.
            e.printStackTrace();
        }
    }

    public void autoLogin()
    {
        // Entry point for a returning user. With a saved token the dialog stays hidden while
        // verifyStoredSession(true) checks it, and on success LoginDialog5 opens instead. An empty
        // token shows this dialog for manual sign-in.
        String accessToken = PreferenceStore.getAccessToken(context);
        // A null from getAccessToken would throw NullPointerException here, so the store must
        // return an empty string when no token is saved.
        if(accessToken.length() > 0) {
            verifyStoredSession(true);
        } else {
            show();
        }
    }


    @Override
    public void onClick(View view)
    {
        // Dispatches on the fixed IDs assigned in buildLayout and createInputPanel; any other ID
        // does nothing.
        Dialog dialog;
        switch (view.getId())
        {
            // The selected state is both what the eye selector draws and the visibility flag: not
            // selected means masked, selected means shown as plain text.
            case 3:
                // 암호입력부   비밀번호보기
                passwordToggle.setSelected(!passwordToggle.isSelected());
                passwordField.setInputType(!passwordToggle.isSelected() ? InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // Changing the input type can reset the cursor, so it is moved back after the last
                // character.
                passwordField.setSelection(passwordField.getText().length());
                break;
            case 5:  // 로그인
                // Both values are trimmed before validation, so surrounding spaces neither count
                // toward the 6-character minimum nor reach the server.
                String userid = usernameField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                if(isValidCredentials(userid, password)) {
                    loginWithCredentials(userid, password);
                }
                break;
            case 6: // 비밀번호복구
                // The next dialog is shown before this one is dismissed, and both receive the same
                // loginListener.
                dialog = new LoginDialog(context, loginListener);
                dialog.show();
                dismiss();
                break;
            case 7: // 회원가입
                dialog = new LoginDialog4(context, loginListener);
                dialog.show();
                dismiss();
                break;
            case 8: // Facebook
                ((Activity)context).runOnUiThread(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // An existing Facebook session skips the login screen and goes
                                // straight to the profile request; the hidden LoginButton is
                                // clicked only when there is no session.
                                if (AccessToken.getCurrentAccessToken() == null)
                                {
                                    startFacebookLogin();
                                } else
                                {
                                    fetchFacebookProfile(AccessToken.getCurrentAccessToken());
                                }
                            }
                        });
                break;
            case 9:
                // May finish at once with a reused account, or later through onActivityResult
                // after the sign-in screen.
                startGoogleLogin();
                break;
            case 10:
                // Guest sign-in needs no input, so the request starts immediately.
                loginAsGuest();
                break;
        }
    }
}
