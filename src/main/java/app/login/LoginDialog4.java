/*
 * Builds, fully in code, a registration form inside a borderless dialog, checks the entered
 * account, password, email and terms consent, and then runs two network calls in a chain. A tap on
 * the register button copies the trimmed field text into the account, password and email fields.
 * It runs four checks, and on success `register()` sends a sign-up request. A successful sign-up
 * stores the returned access token and then calls `requestLogin()`, which fetches the profile,
 * saves the user data and replaces this dialog with `LoginDialog5`. The back arrow swaps to
 * `LoginDialog3` instead. The callbacks cast the context to `Activity`, so the dialog must be
 * created with one.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.calsaza.sdk.R;
import com.calsaza.sdk.VmgeSDK;
import com.calsaza.sdk.models.SDKUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.RequestListener;
import app.settings.AppConfig;
import app.settings.LinkMovementHandler;
import app.settings.PreferenceStore;
import app.settings.Strings;
import api.ApiClient;

public class LoginDialog4 extends Dialog implements View.OnClickListener {

    /**
     * Bold face loaded from assets in the constructor; it is used only for the title text.
     */
    Typeface boldFont;

    /**
     * Semi-bold face loaded in the constructor and applied to the three inputs, the register
     * button and the terms text; both faces must exist before `buildRoot()` runs, because
     * `buildForm()` reads them.
     */
    Typeface semiBoldFont;

    /**
     * Context passed in at construction; later cast to `Activity` in the request callbacks, so it
     * must be an Activity.
     */
    private Context context;

    /**
     * Outer rounded container given to `setContentView`; `buildForm()` adds `contentLayout` into
     * it.
     */
    private LinearLayout rootLayout;
    /**
     * Vertical column of three bands (title row, input block, button and terms block) sized from
     * `width` and `height`.
     */
    private LinearLayout contentLayout;

    /**
     * Read only when the register button is tapped.
     */
    private EditText accountField;
    private EditText passwordField;
    private EditText emailField;

    /**
     * Trimmed copies of the inputs taken in `onClick` case 6; `register()` sends these values, so
     * they must be set before it runs.
     */
    private String account;
    private String password;
    private String email;
    /**
     * Consent flag, starting false; the checkbox click listener flips it on each tap, and it is
     * never read back from the checkbox itself.
     */
    private Boolean termsAccepted = false;

    /**
     * Base text size in dip, set in `buildForm()` from the row height; the inputs use it minus 1
     * and the terms text minus 3.
     */
    float textSize;

    /**
     * Show/hide toggle for the password; its selected state records whether the password is shown.
     */
    private ImageView eyeToggle;

    /**
     * Dialog width in pixels, set by `computeSize()` before any layout is built.
     */
    private int width;

    /**
     * Dialog height in pixels; `buildForm()` splits it into six row units.
     */
    private int height;

    /**
     * Screen density from the display metrics, stored by `computeSize()` and read by
     * `scaleForDensity()`.
     */
    private float density;

    /**
     * Caller's callback; passed on to the next dialog, and told of failure when the profile
     * request fails.
     */
    private VmgeSDK.OnLoginListener loginListener;

    /**
     * The constructor sets the window up, measures, builds every view, and blocks the back key and
     * outside taps, so the dialog closes only through its own buttons or a successful login.
     */
    public LoginDialog4(Context context, VmgeSDK.OnLoginListener loginListener) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Bold.ttf");
        semiBoldFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/Muli-SemiBold.ttf");
        // Must come before `setContentView`; the platform rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A fully transparent window background, so that only the rounded root drawable shows and
        // the default dialog frame does not.
        ColorDrawable dialogColor = new ColorDrawable(Color.WHITE);
        dialogColor.setAlpha(0);
        getWindow().setBackgroundDrawable(dialogColor);

        // Must run before `buildRoot()`, since the layout params and `scaleForDensity()` read
        // `width`, `height` and `density`.
        computeSize(AppConfig.screenWidth, AppConfig.screenHeight);
        buildRoot();
        setContentView(rootLayout);


        // Returns true for the back key's up event, the event on which a dialog acts on back, so
        // the key is consumed and the dialog is not cancelled; all other keys pass through.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean backKeyPressed = false;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        backKeyPressed = true;
                    }
                }
                return backKeyPressed;
            }
        });
        // Together with the key listener, this leaves the back arrow (to `LoginDialog3`) and a
        // successful login as the only ways out.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Scales a size factor by density band: 4 and above gives 0.4x, 3 to 4 gives 0.6x, 2 to 3
     * gives 1x, 1.5 to 2 gives 1.15x, 1 to 1.5 gives 1.35x, and below 1 gives 1x. For example, at
     * density 3.0 an input of 0.15 returns 0.09.
     */
    private double scaleForDensity(double normalScale) {
        if (density >= 4.0) {
            return 0.4d * normalScale;
        }
        if (density >= 3.0 && density < 4.0) {
            return 0.6d * normalScale;
        }
        if (density >= 2.0) {
            return normalScale;
        }
        if (density >= 1.5 && density < 2.0) {
            return 1.15d * normalScale;
        }
        // By this point the density is below 1.5, so only values under 1.0 return unscaled; the
        // range from 1.0 up to 1.5 falls through to the 1.35 factor.
        if (density < 1.0 || density >= 1.5) {
            return normalScale;
        }
        return 1.35d * normalScale;
    }

    /**
     * Second step of the chain, called after sign-up has stored an access token; fetches the
     * profile, and on success saves the user data and swaps this dialog for `LoginDialog5`.
     */
    private void requestLogin() {

        RequestListener listener = new RequestListener() {
            @Override
            public void onStart(int requestId) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, true);
            }

            @Override
            public void onError(int requestId, String msg) {
                // Any transport error is reported under code 404, whatever the actual cause,
                // followed by the generic connection message.
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(404));
                String content = Strings.connectFailMsg0;
                VmgeSDK.mVmgeSDK.showConfirmDialog(title, content);
            }

            @Override
            public void onSuccess(int requestId, String data) {

                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                // Throws `ClassCastException` if the dialog was created with a non-Activity
                // context.
                Activity activity = (Activity) context;

                try {
                    JSONObject jo = new JSONObject(data);
                    int code = jo.getInt("code");
                    // A "code" of 1 is success; any other value shows the server's "msg" under
                    // that code and tells the listener that login failed.
                    if (code == 1) {
                        JSONObject jsonData = jo.getJSONObject("data");
                        String lastLoginMsg = jsonData.getString("lastloginmsg");

                        // Values go both to `SDKUtil` for the current session and to
                        // `PreferenceStore` for later runs; a missing "lastloginmsg", "userid",
                        // "username" or "isguest" key throws and lands in the -99 branch.
                        SDKUtil.LastLoginMsg = lastLoginMsg;
                        SDKUtil.setUserID(jsonData.getString("userid"));

                        String username = jsonData.getString("username");

                        SDKUtil.setUserName(username);
                        PreferenceStore.setUserName(context, username);

                        AppConfig.isGuest = jsonData.getBoolean("isguest");
                        PreferenceStore.setGuest(context, AppConfig.isGuest);

                        // Dismissing and showing dialogs happens on the UI thread; `runOnUiThread`
                        // runs at once if already there, or posts otherwise.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginDialog4.this.dismiss();
                                // The same listener is handed on, so the caller is notified by the
                                // success dialog rather than here.
                                LoginDialog5 loginSuccessDialog = new LoginDialog5(context, loginListener);
                                loginSuccessDialog.show();
                            }
                        });

                    } else {
                        String msg = jo.getString("msg");
                        loginListener.onLoginFailed();

                        String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(code));
                        VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                    }
                } catch (JSONException e) {
                    // Unparseable JSON or a missing key is reported as code -99 with the generic
                    // connection message.
                    loginListener.onLoginFailed();

                    String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(-99));
                    String content = Strings.connectFailMsg0;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, content);
                }
            }
        };
        // Issues the profile request; the shown code passes no token, so it relies on the token
        // `register()` saved in `SDKUtil` and `PreferenceStore`.
        ApiClient ac = new ApiClient();

        ac.fetchProfile(context, listener);
    }

    /**
     * Requires at least 6 characters, and only ASCII letters and digits. For example, "ab12" fails
     * the length check, and "abc_123" passes length but fails the pattern. Each failure shows its
     * own alert and returns false.
     */
    private boolean checkAccountFormat(String value) {
        if (value.length() < 6) {
            VmgeSDK.mVmgeSDK.showConfirmDialog(Strings.popupTitleAlert, Strings.idInvalidMsg1);
            return false;
        }

        // The pattern alone would accept an empty string; the length check above rules that out
        // first.
        if (!value.matches("[a-zA-Z0-9]*")) {
            VmgeSDK.mVmgeSDK.showConfirmDialog(Strings.popupTitleAlert, Strings.idInvalidMsg2);
            return false;
        }
        return true;
    }

    /**
     * Length is measured after `onClick` trims the text, so "  abc  " counts as 3 characters and
     * is rejected.
     */
    private boolean checkPasswordLength(String value) {
        if (value.length() < 6) {
            VmgeSDK.mVmgeSDK.showConfirmDialog(Strings.popupTitleAlert, Strings.passwordInvalidMsg1);
            return false;
        }

        return true;
    }

    /**
     * Only emptiness is checked for the email; any non-empty text passes, with no check on its
     * format.
     */
    private boolean checkNotEmpty(String value) {
        if (value.length() == 0) {
            VmgeSDK.mVmgeSDK.showConfirmDialog(Strings.popupTitleAlert, Strings.emailInvalidMsg1);
            return false;
        }
        return true;
    }

    /**
     * Shows a fixed consent message when the checkbox flag is still false.
     */
    private boolean checkTermsAccepted() {

        if (!termsAccepted) {
            VmgeSDK.mVmgeSDK.showConfirmDialog(Strings.popupTitleAlert, "Để tạo tài khoản vui lòng đồng ý điều khoản sử dụng và chính sách bảo mật.");
            return false;
        }
        return true;
    }

    /**
     * First step of the chain: sends the sign-up with the values captured in `onClick` plus the
     * device ID, and on success saves the token and calls `requestLogin()`.
     */
    private void register() {

        RequestListener listener = new RequestListener() {
            @Override
            public void onStart(int requestId) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, true);
            }

            @Override
            public void onError(int requestId, String msg) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(404));
                String content = Strings.connectFailMsg0;
                VmgeSDK.mVmgeSDK.showConfirmDialog(title, content);
            }

            @Override
            public void onSuccess(int requestId, String data) {

                try {
                    JSONObject jo = new JSONObject(data);
                    int code = jo.getInt("code");
                    if (code == 1) {
                        JSONObject obj = jo.getJSONObject("data");

                        // "userid" is optional; when present, a registration event is tracked with
                        // the user ID and account before the token is read.
                        if (obj.has("userid")) {
                            String userid = obj.getString("userid");
                            VmgeSDK.mVmgeSDK.afTrackEventRegis(context, userid, account);
                        }

                        // A missing "access_token" throws here and goes to the -99 branch, even
                        // though the tracking event above has already fired.
                        String accessToken = obj.getString("access_token");
                        SDKUtil.setAccessToken(accessToken);
                        PreferenceStore.setAccessToken(context, accessToken);

                        // No hide call for the loading dialog on this path; `requestLogin()` shows
                        // it again in its own `onStart` and hides it in its callbacks.
                        Activity activity = (Activity) context;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestLogin();
                            }
                        });
                    } else {
                        // Failure paths hide the loader themselves, since no further request
                        // follows.
                        VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                        String msg = jo.getString("msg");

                        String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(code));
                        VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                    }
                } catch (JSONException e) {
                    VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                    String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(-99));
                    String content = Strings.connectFailMsg0;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, content);
                }
            }
        };

        // Device ID sent alongside the credentials in the sign-up request.
        String deviceID = SDKUtil.getDeviceId(context);

        ApiClient ac = new ApiClient();
        ac.signUp(account, password, deviceID, email, listener);
    }

    /**
     * Builds the content column in three bands, with heights derived from `height / 6`. Most views
     * get numeric IDs that `onClick` and the `RIGHT_OF` and `LEFT_OF` rules depend on, so those
     * IDs must stay as they are.
     */
    private void buildForm() {
        try {
            RelativeLayout rl;
            LinearLayout.LayoutParams params;
            RelativeLayout.LayoutParams rParams;

            //================================================================
            //CONTENT
            //================================================================
            contentLayout = new LinearLayout(context);
            // The column takes the full dialog size; the three bands add up to 0.95 + 3.2 + 1.8 =
            // 5.95 row units, just under the 6 that fit.
            params = new LinearLayout.LayoutParams(width, height);
            params.setMargins(0, 0, 0, 0);
            contentLayout.setLayoutParams(params);

            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            rootLayout.addView(contentLayout);

            // Row unit and gap derive from the height. For example, with height 990 a row is 165
            // px and the gap 165 / 8 = 20 px, so each input box is 145 px tall.
            int distance = ((height / 6) / 8);
            int width_el = width;
            /** Elements size **/
            int height_el = height / 6;

            // Horizontal inset in pixels; each input box and the register button are `2 *
            // padding_all` narrower than the dialog.
            int padding_all = (int) SDKUtil.convertDpToPixel(15, context);

            int rds = (int) SDKUtil.convertDpToPixel(6, context);

            float rd = SDKUtil.convertDpToPixel(8, context);

            // Transparent title background rounded only at the top, matching the root's 8 dp
            // corners.
            GradientDrawable drt = new GradientDrawable();
            drt.setShape(GradientDrawable.RECTANGLE);
            // Radii go in (x, y) pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the top two corners are rounded.
            drt.setCornerRadii(new float[]{rd, rd, rd, rd, 0, 0, 0, 0});
            drt.setColor(Color.TRANSPARENT);

            /**TITLE**/

            textSize = (float) (height_el * (scaleForDensity(0.15D)));

            // The title row is 0.95 row units tall, holding the centred title with the back arrow
            // at its left.
            rl = new RelativeLayout(context);
            rParams = new RelativeLayout.LayoutParams(width_el, (int) (height_el * 0.95));
            rParams.setMargins(0, 0, 0, 0);
            rl.setBackground(drt);
            rl.setLayoutParams(rParams);
            contentLayout.addView(rl);

            TextView title = new TextView(context);
            rParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            title.setLayoutParams(rParams);
            title.setText(Strings.regisTitle);

            // `textSize` is the row height times `scaleForDensity(0.15)`. For example, a 165 px
            // row at density 3.0 gives 165 × 0.09 = 14.85 dip.
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            title.setTypeface(boldFont);
            title.setTextColor(Color.parseColor(AppConfig.textColorDark));

            rl.addView(title);

            /**BACK BUTTON**/
            Bitmap bUp = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_ic_back.png"));
            // Each image is tried on the class path, then in assets, then as a drawable resource,
            // and a null decode, or an absent asset, moves on to the next source. Only a read error
            // lands in the catch at the end of buildForm, and the remaining views are not built.
            if (bUp == null) {
                bUp = SDKUtil.decodeAsset(getContext(), "sdk_ic_back.png");
            }
            if (bUp == null) {
                bUp = BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.sdk_ic_back);
            }

            ImageView backButton = new ImageView(context);
            // ID 1 is the back arrow's case in `onClick`.
            backButton.setId(1);
            rParams = new RelativeLayout.LayoutParams(
                    height_el,
                    height_el);
            rParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            backButton.setLayoutParams(rParams);
            // A smaller left inset than on the other sides pulls the arrow image toward the left
            // edge.
            backButton.setPadding(height_el / 6, height_el / 3, height_el / 3, height_el / 3);
            backButton.setScaleType(ImageView.ScaleType.CENTER);
            backButton.setAdjustViewBounds(true);
            backButton.setImageBitmap(bUp);

            backButton.setBackgroundColor(Color.TRANSPARENT);

            backButton.setOnClickListener(this);
            rl.addView(backButton);

            LinearLayout ll = new LinearLayout(context);
            // Input block of 3.2 row units, holding the three input boxes stacked with gaps.
            params = new LinearLayout.LayoutParams(width_el, (int) (height_el * 3.2));
            ll.setLayoutParams(params);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER_HORIZONTAL);

            contentLayout.addView(ll);

            //================================================================
            //INPUT USER
            //================================================================
            Bitmap inputBackground = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_bg_viewonly.png"));
            if (inputBackground == null) {
                inputBackground = SDKUtil.decodeAsset(getContext(), "sdk_bg_viewonly.png");
            }
            if (inputBackground == null) {
                inputBackground = BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.sdk_bg_viewonly);
            }

            // One drawable instance is shared as the background of all three input boxes.
            Drawable inputDrawable = new BitmapDrawable(context.getResources(), inputBackground);

            rl = new RelativeLayout(context);
            // Input boxes are one row unit less a gap tall; this first one has only a bottom
            // margin, while the next two have both.
            params = new LinearLayout.LayoutParams(width_el - 2 * padding_all, height_el - distance);
            params.setMargins(0, 0, 0, distance);
            rl.setPadding(padding_all / 2, 0, padding_all / 2, 0);
            rl.setLayoutParams(params);
            rl.setBackground(inputDrawable);
            ll.addView(rl);

            Bitmap iconUser = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_ic_user.png"));
            if (iconUser == null) {
                iconUser = SDKUtil.decodeAsset(getContext(), "sdk_ic_user.png");
            }
            if (iconUser == null) {
                iconUser = BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.sdk_ic_user);
            }

            ImageView imageView = new ImageView(context);
            // ID 2 anchors the account field through `RIGHT_OF`.
            imageView.setId(2);
            rParams = new RelativeLayout.LayoutParams(
                    height_el / 3,
                    height_el / 3);
            rParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rParams.setMargins(0, 0, 0, 0);
            imageView.setPadding(0, 0, 0, 0);
            imageView.setLayoutParams(rParams);
            imageView.setImageBitmap(iconUser);
            rl.addView(imageView);

            accountField = new EditText(context);
            rParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // The field fills the rest of the box to the right of the icon.
            rParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            rParams.setMargins(0, 0, 0, 0);
            accountField.setLayoutParams(rParams);
            accountField.setPadding(padding_all / 3, 0, 0, 0);
            accountField.setHint(Strings.regisAccount);
            accountField.setHintTextColor(Color.parseColor(AppConfig.overlayColor));
            accountField.setSingleLine(true);
            accountField.setBackgroundColor(Color.TRANSPARENT);
            accountField.setTextColor(Color.parseColor(AppConfig.textColorDark));
            accountField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 1);
            accountField.setTypeface(semiBoldFont);

            // The flags keep the keyboard from opening a full-screen edit view and show a Done
            // action key.
            accountField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            rl.addView(accountField);

            /**PASSWORD INPUT**/
            rl = new RelativeLayout(context);
            // Password box with a top and a bottom gap margin.
            params = new LinearLayout.LayoutParams(width_el - 2 * padding_all, height_el - distance);
            params.setMargins(0, distance, 0, distance);
            rl.setPadding(padding_all / 2, 0, padding_all / 2, 0);
            rl.setLayoutParams(params);
            rl.setBackground(inputDrawable);
            ll.addView(rl);

            /** PASSWORD ICONS**/
            Bitmap iconPass = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_ic_pass.png"));
            if (iconPass == null) {
                iconPass = SDKUtil.decodeAsset(getContext(), "sdk_ic_pass.png");
            }
            if (iconPass == null) {
                iconPass = BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.sdk_ic_pass);
            }

            imageView = new ImageView(context);
            // ID 3 anchors the password field's left side.
            imageView.setId(3);
            rParams = new RelativeLayout.LayoutParams(
                    height_el / 3,
                    height_el / 3);
            rParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rParams.setMargins(0, 0, 0, 0);
            imageView.setPadding(0, 0, 0, 0);
            imageView.setLayoutParams(rParams);
            imageView.setImageBitmap(iconPass);
            rl.addView(imageView);

            //SHOW HIDE ICONS
            Bitmap eye = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_ic_eye.png"));
            if (eye == null) {
                eye = SDKUtil.decodeAsset(getContext(), "sdk_ic_eye.png");
            }
            if (eye == null) {
                eye = BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.sdk_ic_eye);
            }

            // Focus variant of the eye icon, paired with the plain one in the selector below.
            Bitmap eyeFocus = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_ic_eye_focus.png"));
            if (eyeFocus == null) {
                eyeFocus = SDKUtil.decodeAsset(getContext(), "sdk_ic_eye_focus.png");
            }
            if (eyeFocus == null) {
                eyeFocus = BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.sdk_ic_eye_focus);
            }

            eyeToggle = new ImageView(context);
            // ID 4 is both the toggle's case in `onClick` and the anchor for `LEFT_OF` on the
            // password field.
            eyeToggle.setId(4);
            rParams = new RelativeLayout.LayoutParams(
                    height_el / 3,
                    height_el / 3);
            rParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rParams.setMargins(0, 0, 0, 0);
            eyeToggle.setPadding(0, 0, 0, 0);
            eyeToggle.setLayoutParams(rParams);

            Drawable eyeDrawable = SDKUtil.toDrawable(context, eye);
            Drawable eyeFocusDrawable = SDKUtil.toDrawable(context, eyeFocus);

            // The selector takes the plain and focus bitmaps, and `onClick` flips the toggle's
            // selected state.
            eyeToggle.setImageDrawable(SDKUtil.makeDrawableSelector(eyeDrawable, eyeFocusDrawable));
            eyeToggle.setOnClickListener(this);

            rl.addView(eyeToggle);

            /**PASSWORD**/
            passwordField = new EditText(context);
            rParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            // The field sits between the lock icon and the eye toggle, so typed text does not run
            // under the toggle.
            rParams.addRule(RelativeLayout.LEFT_OF, eyeToggle.getId());
            rParams.setMargins(0, 0, 0, 0);
            passwordField.setLayoutParams(rParams);
            passwordField.setPadding(padding_all / 3, 0, 0, 0);
            passwordField.setHint(Strings.regisPassword);
            passwordField.setHintTextColor(Color.parseColor(AppConfig.overlayColor));
            passwordField.setSingleLine(true);
            passwordField.setBackgroundColor(Color.TRANSPARENT);
            passwordField.setTextColor(Color.parseColor(AppConfig.textColorDark));
            passwordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 1);
            passwordField.setTypeface(semiBoldFont);

            // Input type and transformation together start the password masked, before the toggle
            // is ever tapped.
            passwordField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            rl.addView(passwordField);

            /** Email **/
            rl = new RelativeLayout(context);
            // Email box, built like the password box but with no trailing icon.
            params = new LinearLayout.LayoutParams(width_el - 2 * padding_all, height_el - distance);
            params.setMargins(0, distance, 0, distance);
            rl.setPadding(padding_all / 2, 0, padding_all / 2, 0);
            rl.setLayoutParams(params);
            rl.setBackground(inputDrawable);
            ll.addView(rl);

            Bitmap iconEmail = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_ic_email.png"));
            if (iconEmail == null) {
                iconEmail = SDKUtil.decodeAsset(getContext(), "sdk_ic_email.png");
            }
            if (iconEmail == null) {
                iconEmail = BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.sdk_ic_email);
            }

            imageView = new ImageView(context);
            imageView.setId(5);
            rParams = new RelativeLayout.LayoutParams(
                    height_el / 3,
                    height_el / 3);
            rParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The email icon alone has a 3 px left margin, while the other icons have none.
            rParams.setMargins(3, 0, 0, 0);
            imageView.setPadding(0, 0, 0, 0);
            imageView.setLayoutParams(rParams);
            imageView.setImageBitmap(iconEmail);
            rl.addView(imageView);

            emailField = new EditText(context);
            rParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            rParams.setMargins(0, 0, 0, 0);
            emailField.setLayoutParams(rParams);
            emailField.setPadding(padding_all / 3, 0, 0, 0);
            emailField.setHint(Strings.regisEmail);
            emailField.setHintTextColor(Color.parseColor(AppConfig.overlayColor));
            emailField.setSingleLine(true);
            emailField.setBackgroundColor(Color.TRANSPARENT);
            emailField.setTextColor(Color.parseColor(AppConfig.textColorDark));
            emailField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 1);
            emailField.setTypeface(semiBoldFont);

            emailField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            rl.addView(emailField);

            // Bottom band of 1.8 row units, holding the register button and the consent row.
            ll = new LinearLayout(context);

            params = new LinearLayout.LayoutParams(width_el, (int) (height_el * 1.8));
            params.setMargins(0, 0, 0, 0);
            ll.setPadding(0, 0, 0, 0);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER_HORIZONTAL);
            ll.setLayoutParams(params);
            contentLayout.addView(ll);

            // Rounded fill in the configured button colour; the stroke width is 0, so no border is
            // drawn.
            final GradientDrawable offNormal = new GradientDrawable();
            offNormal.setShape(GradientDrawable.RECTANGLE);
            offNormal.setStroke(0, Color.parseColor(AppConfig.overlayColor));
            offNormal.setCornerRadius(rds);
            offNormal.setColor(Color.parseColor(AppConfig.buttonColor));

            Button btnRegis = new Button(context);
            // ID 6 triggers validation and `register()` in `onClick`.
            btnRegis.setId(6);
            // The button is half a gap shorter than an input box. For example, with a 165 px row
            // and a 20 px gap it is 165 − 20 − 10 = 135 px.
            params = new LinearLayout.LayoutParams(width_el - 2 * padding_all, height_el - distance - distance / 2);
            params.setMargins(0, distance, 0, distance);
            btnRegis.setPadding(0, 0, 0, 0);
            btnRegis.setLayoutParams(params);
            // The same drawable is used for both selector states, so the background does not
            // change when pressed.
            btnRegis.setBackground(SDKUtil.makeDrawableSelector(offNormal, offNormal));
            btnRegis.setText(Strings.regisBtnRegis);

            // A null transformation shows the label as written, rather than in the all-caps that
            // buttons apply by default.
            btnRegis.setTransformationMethod(null);
            btnRegis.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            btnRegis.setTypeface(semiBoldFont);
            btnRegis.setTextColor(SDKUtil.makeColorSelector(Color.WHITE, Color.WHITE, Color.DKGRAY));
            btnRegis.setOnClickListener(this);

            ll.addView(btnRegis);

            // Horizontal row holding the checkbox and the terms text, inset by `padding_all` on
            // each side.
            LinearLayout tpLayout = new LinearLayout(context);
            params = new LinearLayout.LayoutParams(width_el, (int) (height_el * 0.8));
            params.setMargins(0, 0, 0, 0);
            tpLayout.setPadding(padding_all, 0, padding_all, 0);
            tpLayout.setOrientation(LinearLayout.HORIZONTAL);
            tpLayout.setGravity(Gravity.CENTER_VERTICAL);
            tpLayout.setLayoutParams(params);
            ll.addView(tpLayout);

            // The checkbox is a square half a row unit wide, with half a gap of space before the
            // text.
            CheckBox chkRegis = new CheckBox(context);
            params = new LinearLayout.LayoutParams((int) (height_el * 0.5), (int) (height_el * 0.5));
            params.setMargins(0, 0, distance / 2, 0);

            chkRegis.setLayoutParams(params);
            // Starts unchecked, matching `termsAccepted`.
            chkRegis.setChecked(termsAccepted);

            chkRegis.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#f40430")));
            chkRegis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag on every click, assuming each click flips the checkbox once;
                    // the checked state is never read.
                    termsAccepted = !termsAccepted;
                }
            });

            tpLayout.addView(chkRegis);

            // ID 7 is set but is not handled in `onClick`.
            TextView templ = new TextView(context);
            templ.setId(7);
            rParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            templ.setLayoutParams(rParams);
            // The string is parsed as HTML, so its anchors become link spans that the movement
            // method below can handle.
            templ.setText(Html.fromHtml(Strings.regisTempMsg2));
            templ.setLinksClickable(true);
            templ.setHighlightColor(Color.TRANSPARENT);

            // Links are handled in code rather than by the default view intent: the link's text
            // picks the page, and a failed Custom Tab launch falls back to a plain browser intent.
            templ.setMovementMethod(new LinkMovementHandler(new LinkMovementHandler.LinkClickListener() {
                @Override
                public void onLinkClick(String url, LinkMovementHandler.LinkSpan clickSpan) {
                    // The comparison is case-insensitive, and only a match opens the privacy
                    // policy; any other link opens the terms page.
                    if (url.equalsIgnoreCase(Strings.regisTempTitle)) {
                        try {
                            // Builds a Custom Tab with sharing off; the extras below ask the
                            // browser for a visible title and for hidden download and star
                            // buttons.
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            CustomTabsIntent tabsIntent = builder
                                    .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                                    .build();
                            tabsIntent.intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                            tabsIntent.intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_DOWNLOAD_BUTTON", true);
                            tabsIntent.intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON", true);
                            tabsIntent.intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON", true);
                            tabsIntent.launchUrl(context, Uri.parse(AppConfig.privacyPolicyUrl));
                        } catch (Exception e) {
                            // Any exception from the tab launch falls back to an `ACTION_VIEW`
                            // intent on the same URL.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyPolicyUrl));
                            context.startActivity(intent);
                        }
                    } else {
                        // Every link text other than the privacy one goes here.
                        try {
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            CustomTabsIntent tabsIntent = builder
                                    .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                                    .build();
                            tabsIntent.intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                            tabsIntent.intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_DOWNLOAD_BUTTON", true);
                            tabsIntent.intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON", true);
                            tabsIntent.intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON", true);
                            tabsIntent.launchUrl(context, Uri.parse(AppConfig.termsUrl));
                        } catch (Exception e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.termsUrl));
                            context.startActivity(intent);
                        }

                    }
                }

                @Override
                public void onLinkClick(String url) {
                }
            }, context));
            templ.setGravity(Gravity.LEFT);

            templ.setTextColor(Color.parseColor(AppConfig.overlayColor));
            templ.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 3);
            templ.setTypeface(semiBoldFont);
            tpLayout.addView(templ);
        } catch (IOException e) {
            // A decode read error is only logged; views added before the failure stay in place.
            e.printStackTrace();
        }
    }

    /**
     * Sets the dialog size from the screen size, then stores the density. For example, a 1080×1920
     * phone at density 3 gives a 990×990 dialog, and at 1920×1080 it gives height 990 and width
     * 1188.
     */
    public void computeSize(int size1, int size2) {

        // On tablets, the height is three quarters of the shorter side, and the width is that plus
        // 50 dp.
        if (SDKUtil.isTablet(context)) {
            height = 3 * Math.min(size1, size2) / 4;
            width = height + (int) SDKUtil.convertDpToPixel(50, context);
        } else {
            // On phones, portrait (first size smaller) keeps a 30 dp total margin on the width and
            // makes the dialog square.
            if (size1 < size2) {
                width = size1 - (int) SDKUtil.convertDpToPixel(30, context);

                height = width;
            } else {
                height = size2 - (int) SDKUtil.convertDpToPixel(30, context);

                // Landscape keeps a 30 dp margin on the height and makes the width 6/5 of it, so
                // integer division rounds down.
                width = 6 * height / 5;
            }
        }
        // Density is stored last, for `scaleForDensity()`; it does not affect the sizes computed
        // above.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
    }

    /**
     * Creates the root container with a rounded background in the configured colour, sized to
     * `width` by `height`, then builds the form into it.
     */
    public void buildRoot() {
        try {
            rootLayout = new LinearLayout(context);

            // The background image is decoded with the same three fallbacks as the icons, but the
            // root's visible background is the gradient below.
            Bitmap bg = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_bg.png"));
            if (bg == null) {
                bg = SDKUtil.decodeAsset(getContext(), "sdk_bg.png");
            }
            if (bg == null) {
                bg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg);
            }

            new BitmapDrawable(context.getResources(), bg);

            final GradientDrawable drt = new GradientDrawable();
            drt.setShape(GradientDrawable.RECTANGLE);
            // An 8 dp corner radius, matching the rounded top of the title row.
            drt.setCornerRadius(SDKUtil.convertDpToPixel(8, context));
            drt.setColor(Color.parseColor(AppConfig.backgroundColor));

            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            rootLayout.setLayoutParams(params);

            rootLayout.setBackground(drt);
            // Called last, so the form is added into a root that already has its orientation and
            // background.
            buildForm();
        } catch (Exception e) {
            // Any exception during the build is only logged; because `rootLayout` was assigned
            // first, `setContentView` still gets a view, possibly with the form only partly built.
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the numeric IDs from `buildForm()`: 1 for back, 4 for the eye toggle, 6
        // for register.
        switch (v.getId()) {
            case 1:
                // The login dialog is shown before this one is dismissed, so both screens never
                // vanish at once.
                LoginDialog3 loginDialog = new LoginDialog3(context, loginListener);
                loginDialog.show();
                dismiss();
                break;
            case 4:
                // Selected means shown: the first tap selects the toggle and switches to the
                // visible-password type, and a second tap masks the text again.
                eyeToggle.setSelected(!eyeToggle.isSelected());
                if (!eyeToggle.isSelected()) {
                    //Hide Password
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    //Show Password
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Changing the input type can move the cursor, so it is put back after the last
                // character.
                passwordField.setSelection(passwordField.getText().length());

                break;
            case 6:
                //REGISTER
                account = accountField.getText().toString().trim();
                // Values are trimmed before checking, so spaces around the text are neither
                // counted nor sent.
                password = passwordField.getText().toString().trim();
                email = emailField.getText().toString().trim();

                // Checks short-circuit in order (account, password, email, consent), so only the
                // first failing alert is shown and `register()` runs only when all four pass.
                if (checkAccountFormat(account) && checkPasswordLength(password) && checkNotEmpty(email) && checkTermsAccepted()) {
                    register();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the soft keyboard when a tap ends outside the focused text field, and returns whatever
     * the normal dispatch returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Focus is captured before dispatch, so the check applies only when a text field had focus
        // as the touch began.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            // Focus is read again after dispatch, so the bounds tested are those of whichever view
            // holds focus now.
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen touch into the field's parent coordinates. For example, a
            // field at left 40 that sits at screen x 200, touched at raw x 150, gives x = 150 + 40
            // − 200 = −10, which is left of the field.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only the finger-up event is tested, so a drag that ends inside the field keeps the
            // keyboard open.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow()
                        .getCurrentFocus().getWindowToken(), 0);
            }
        }

        // The keyboard handling never changes the result, so touch delivery behaves as usual.
        return ret;
    }
}
