/*
 * Builds, in code, a fixed-size dialog that asks a guest for a new username, password and email
 * and sends them with the device id to ApiClient.linkAccount. The constructor loads the typefaces
 * and calls updateDialogSize before buildLayout, because the layout reads the fonts, the pixel
 * size and the display density that updateDialogSize stores. onClick routes taps by view id. The
 * back icon and a successful link both open LoginDialog5 with the same listener, the eye icon
 * toggles password visibility, and the link button checks the trimmed input before
 * submitLinkAccount runs. dispatchTouchEvent hides the soft keyboard when a tap ends outside the
 * focused text field.
 */
package app.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsaza.sdk.R;
import com.calsaza.sdk.VmgeSDK;
import com.calsaza.sdk.models.SDKUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.RequestListener;
import app.settings.AppConfig;
import app.settings.PreferenceStore;
import app.settings.Strings;
import api.ApiClient;

/**
 * Dialog that links the signed-in guest to a new username, password and email through
 * ApiClient.linkAccount. On success it stores the username, marks the account as non-guest and
 * hands over to the welcome screen, LoginDialog5.
 */
public class LoginDialog2 extends Dialog implements View.OnClickListener {

    /**
     * The same context goes to super and is reused for assets, resources, system services, toasts
     * and the follow-up LoginDialog5.
     */
    private Context context;
    private EditText usernameField;
    private EditText passwordField;
    private LinearLayout rootLayout;
    /**
     * Pixel sizes set by updateDialogSize. buildLayout uses them for the root and inner column,
     * and derives every row height from dialogHeight.
     */
    private int dialogWidth, dialogHeight;
    /**
     * Loaded from app assets in the constructor before buildLayout applies them. Bold is used for
     * the title, semi-bold for the note, fields and button.
     */
    Typeface boldTypeface, semiBoldTypeface;
    private ImageView passwordToggle;
    private EditText emailField;
    /**
     * Stored by updateDialogSize and read only by scaleByDensity, so it stays 0 until that call
     * runs.
     */
    private float density;
    /**
     * Never invoked in this class. It is only handed on to LoginDialog5, both from the back icon
     * and after a successful link.
     */
    private VmgeSDK.OnLoginListener loginListener;
    /**
     * Size in dp computed in buildLayout from the title bar height. The other text sizes are
     * offsets from it: title +2, note -4, fields -1, and the button uses it unchanged.
     */
    float baseTextSize;

    /**
     * Picks a multiplier from the density band: 4.0 and up gives 0.4, [3.0, 4.0) gives 0.6, [1.5,
     * 2.0) gives 1.15 and [1.0, 1.5) gives 1.35. Densities in [2.0, 3.0) or below 1.0 return the
     * size unchanged. With buildLayout's 0.15, density 3.0 gives 0.09, 1.5 gives 0.1725 and 2.5
     * stays 0.15.
     */
    private double scaleByDensity(double size) {
        double scaler;
        if (density >= 4.0) {
            scaler = 0.4;
        } else if (density >= 3.0 && density < 4.0) {
            scaler = 0.6;
        } else if (density >= 2.0) {
            return size;
        } else if (density >= 1.5 && density < 2.0) {
            scaler = 1.15;
        } else if (density >= 1.0 && density < 1.5) {
            scaler = 1.35;
        } else {
            return size;
        }

        return size * scaler;
    }

    /**
     * Window setup, sizing, layout and content view run in this order. buildLayout needs
     * dialogWidth, dialogHeight, density and the typefaces that the earlier steps set.
     */
    public LoginDialog2(Context context, VmgeSDK.OnLoginListener loginListener) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Bold.ttf");
        semiBoldTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Muli-SemiBold.ttf");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background, so only the rounded shape drawn on rootLayout is
        // visible around the content.
        ColorDrawable dialogColor = new ColorDrawable(Color.WHITE);
        dialogColor.setAlpha(0);
        getWindow().setBackgroundDrawable(dialogColor);
        // Uses the screen size held in AppConfig rather than measuring the window, so the dialog
        // keeps that size for its lifetime.
        updateDialogSize(AppConfig.screenWidth, AppConfig.screenHeight);
        buildLayout();
        // rootLayout is non-null here only because buildLayout assigns it on its first statement.
        setContentView(rootLayout);
        setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Consuming the back key's ACTION_UP keeps Dialog from cancelling. Together with
                // setCanceledOnTouchOutside(false), this means the dialog closes only through the
                // back icon or a successful link.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });
        // Touches outside the dialog are ignored, matching the key listener above.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Sends the link-account request. Every callback first hides the loading dialog that onStart
     * opened, then reports the result with a confirm dialog, or moves on to LoginDialog5 on
     * success.
     */
    private void submitLinkAccount(final String userName, final String passWord, final String email, final String deviceId) {
        // The callbacks drive the whole result. onStart shows the shared loading dialog, and
        // onError and onSuccess both close it before anything else.
        RequestListener mRequestListener = new RequestListener() {
            @Override
            public void onStart(int requestCode) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, true);
            }

            @Override
            public void onError(int requestCode, String result) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                // A transport failure always gets the fixed code 404 in place of @code, with the
                // generic connection message, whatever the actual cause was.
                String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(404));
                String msg = Strings.connectFailMsg0;
                VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
            }

            @Override
            public void onSuccess(int requestCode, String result) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                try {
                    // The reply must be a JSON object with an int "code" and a string "msg". If
                    // either key is missing, a JSONException is thrown before any stored state
                    // changes.
                    JSONObject resObj = new JSONObject(result);
                    int code = resObj.getInt("code");
                    // Only code 1 counts as success. Any other code is shown in the title with the
                    // server's msg, so code 3 gives the error title with "3" in place of @code.
                    if (code == 1) {
                        String message = resObj.getString("msg");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        // Marks the account as no longer a guest: the same false value goes into
                        // AppConfig.isGuest and PreferenceStore.
                        AppConfig.isGuest = false;
                        PreferenceStore.setGuest(context, AppConfig.isGuest);
                        // The new username is kept both in memory through SDKUtil and persistently
                        // through PreferenceStore, so later screens and later launches both see
                        // it.
                        SDKUtil.setUserName(userName);
                        PreferenceStore.setUserName(context, userName);
                        // The welcome dialog is shown before this one is dismissed, so the user
                        // never sees an empty screen between them.
                        LoginDialog5 loginSuccessDialog = new LoginDialog5(context, loginListener);
                        loginSuccessDialog.show();
                        dismiss();
                    } else {
                        String msg = resObj.getString("msg");
                        String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(code));
                        VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                    }
                } catch (JSONException e) {
                    // -99 marks a reply that could not be parsed. It reuses the connection-failure
                    // message.
                    String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(-99));
                    String msg = Strings.connectFailMsg0;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                }
            }
        };
        // A new ApiClient is created for each request. The result arrives only through the
        // listener above.
        ApiClient apiClient = new ApiClient();
        apiClient.linkAccount(userName, passWord, email, deviceId, mRequestListener);
    }

    /**
     * Shows an alert and returns false only for an empty string. The caller passes trimmed text,
     * so input made only of spaces also fails, and no email format is checked.
     */
    private boolean checkNotEmpty(String email) {
        if (email.length() == 0) {
            String title = Strings.popupTitleAlert;
            String subTitle = Strings.emailInvalidMsg1;
            VmgeSDK.mVmgeSDK.showConfirmDialog(title, subTitle);
            return false;
        }
        return true;
    }

    /**
     * Requires at least 6 characters after trimming: "abc12" fails with passwordInvalidMsg1, and
     * "abc123" passes.
     */
    private boolean checkPasswordLength(String password) {
        if (password.length() < 6) {
            String title = Strings.popupTitleAlert;
            String subTitle = Strings.passwordInvalidMsg1;
            VmgeSDK.mVmgeSDK.showConfirmDialog(title, subTitle);
            return false;
        }
        return true;
    }

    /**
     * Same 6-character minimum for the username, reported with idInvalidMsg1. It is the first
     * check onClick runs.
     */
    private boolean checkUsernameLength(String username) {
        if (username.length() < 6) {
            String title = Strings.popupTitleAlert;
            String subTitle = Strings.idInvalidMsg1;
            VmgeSDK.mVmgeSDK.showConfirmDialog(title, subTitle);
            return false;
        }
        return true;
    }

    /**
     * Builds rootLayout with an inner column holding three blocks: the title bar with the back
     * icon, the note plus three input rows, and the link button. Heights are derived from
     * dialogHeight.
     */
    public void buildLayout() {

        try {
            //Root Layout
            rootLayout = new LinearLayout(context);

            //load sdk_bg.png
            Bitmap sdkBG = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_bg.png"));
            // Each image is looked up in three places in turn: a classpath resource, then an app
            // asset, then the packaged drawable. A missing or undecodable asset gives null, so the
            // drawable fallback runs; only a read error jumps to the catch at the end of this
            // method.
            if (sdkBG == null) {
                sdkBG = SDKUtil.decodeAsset(getContext(), "sdk_bg.png");
            }
            if (null == sdkBG) {
                sdkBG = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg);
            }

            new BitmapDrawable(context.getResources(), sdkBG);
            // An 8dp corner radius is shared by the outer shape and the title bar's top corners,
            // so the two curves line up.
            float dpValue = 8.0F;
            float cornerValue = SDKUtil.convertDpToPixel(dpValue, context);
            GradientDrawable outsideShape = new GradientDrawable();
            outsideShape.setShape(GradientDrawable.RECTANGLE);
            outsideShape.setCornerRadius(cornerValue);
            // The dialog's fill colour comes from AppConfig.textColorDark, while the text on it
            // uses textColorLight.
            outsideShape.setColor(Color.parseColor(AppConfig.textColorDark));

            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            rootLayout.setLayoutParams(rootLayoutParams);
            rootLayout.setBackground(outsideShape);

            Bitmap backBitmap = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("/icons/sdk_ic_back.png"));
            if (backBitmap == null) {
                backBitmap = SDKUtil.decodeAsset(getContext(), "sdk_ic_back.png");
            }
            if (null == backBitmap) {
                //Use default value if value is not exist
                backBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_back);
            }
            Bitmap userBitmap = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("/icons/sdk_ic_user.png"));
            if (userBitmap == null) {
                userBitmap = SDKUtil.decodeAsset(getContext(), "sdk_ic_user.png");
            }
            if (null == userBitmap) {
                //Use default value if value is not exist
                userBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_user);
            }
            Bitmap passBitmap = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("/icons/sdk_ic_pass.png"));
            if (passBitmap == null) {
                passBitmap = SDKUtil.decodeAsset(getContext(), "sdk_ic_pass.png");
            }
            if (null == passBitmap) {
                //Use default value if value is not exist
                passBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_pass);
            }
            Bitmap emailBitmap = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_ic_email.png"));
            if (emailBitmap == null) {
                emailBitmap = SDKUtil.decodeAsset(getContext(), "sdk_ic_email.png");
            }
            if (null == emailBitmap) {
                //Use default value if value is not exist
                emailBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_email);
            }
            Bitmap eyeBitmap = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_ic_eye.png"));
            if (eyeBitmap == null) {
                eyeBitmap = SDKUtil.decodeAsset(getContext(), "sdk_ic_eye.png");
            }
            if (null == eyeBitmap) {
                //Use default value if value is not exist
                eyeBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_eye);
            }
            Bitmap eyeFocusBitmap = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_ic_eye_focus.png"));
            if (eyeFocusBitmap == null) {
                eyeFocusBitmap = SDKUtil.decodeAsset(getContext(), "sdk_ic_eye_focus.png");
            }
            if (null == eyeFocusBitmap) {
                //Use default value if value is not exist
                eyeFocusBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_eye_focus);
            }
            LinearLayout linearLayout = new LinearLayout(context);
            // The inner column has the same size as the root. Its three blocks add up to about its
            // height, as traced at bar_height below.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            linearLayoutParams.setMargins(0, 0, 0, 0);
            linearLayout.setLayoutParams(linearLayoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            rootLayout.addView(linearLayout);

            // Row sizes from dialogHeight 990: bar_height 165, min_margin 27, title bar 165, field
            // block (int)(165*3.5)=577, button block (int)(165*1.5)=247. That totals 989, almost
            // the full dialog height.
            int bar_height = dialogHeight / 6;
            int twoUser_bar_space = (int) SDKUtil.convertDpToPixel(15, context);
            int min_margin = bar_height / 6;
            int radius = (int) SDKUtil.convertDpToPixel(6, context);
            // At density 3.0, scaleByDensity(0.15) is 0.09, so bar_height 165 gives a base text
            // size of 14.85dp.
            baseTextSize = (float) (bar_height * scaleByDensity(0.15));

            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            // The radii come in pairs for the top-left, top-right, bottom-right and bottom-left
            // corners, so only the top two corners are rounded.
            shape.setCornerRadii(new float[]{cornerValue, cornerValue, cornerValue, cornerValue, 0, 0, 0, 0});
            shape.setColor(Color.TRANSPARENT);

            //Title Bar
            RelativeLayout relativeLayout = new RelativeLayout(context);
            ViewGroup.MarginLayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(dialogWidth, bar_height);
            relativeLayoutParams.setMargins(0, 0, 0, 0);
            relativeLayout.setLayoutParams(relativeLayoutParams);
            relativeLayout.setBackground(shape);
            linearLayout.addView(relativeLayout);

            //Title Bar Text
            TextView textView = new TextView(context);
            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(textViewParams);
            textView.setText(Strings.linkAccTitle);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 2);
            textView.setTypeface(boldTypeface);
            textView.setTextColor(Color.parseColor(AppConfig.textColorLight));
            relativeLayout.addView(textView);

            //Back Button Bar
            ImageView backButton = new ImageView(context);
            // Id 1 is matched by onClick's back case.
            backButton.setId(1);
            RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(bar_height, bar_height);
            backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            backButton.setLayoutParams(backButtonParams);
            // The left padding is half the other sides, which pushes the arrow toward the dialog's
            // left edge inside its square bar_height cell.
            backButton.setPadding(bar_height / 6, bar_height / 3, bar_height / 3, bar_height / 3);
            backButton.setScaleType(ImageView.ScaleType.CENTER);
            backButton.setAdjustViewBounds(true);
            backButton.setImageBitmap(backBitmap);
            backButton.setBackgroundColor(Color.TRANSPARENT);
            backButton.setOnClickListener(this);
            relativeLayout.addView(backButton);

            //User Field Layout
            int text_height = (int) (bar_height * 3.5);
            LinearLayout linearLayout2 = new LinearLayout(context);
            linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, text_height));
            linearLayout2.setOrientation(LinearLayout.VERTICAL);
            linearLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout.addView(linearLayout2);

            // The field block is split into four equal slots of text_height / 4, e.g. 577/4 = 144:
            // the note, then the username, password and email rows.
            int text_item_height = text_height / 4;

            TextView text_view = new TextView(context);
            // The note is min_margin shorter than a slot (144 - 27 = 117 in the example) and inset
            // 15dp on each side like the input rows.
            ViewGroup.MarginLayoutParams textviewParams = new LinearLayout.LayoutParams(dialogWidth - twoUser_bar_space * 2, text_item_height - min_margin);
            textviewParams.setMargins(0, 0, 0, 0);
            text_view.setLayoutParams(textviewParams);
            text_view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize - 4);
            // The note is read as HTML, with @username replaced by the name SDKUtil holds at build
            // time. That is the current name, before any link succeeds.
            text_view.setText(Html.fromHtml(Strings.linkAccNote.replace("@username", SDKUtil.getUserName())));
            text_view.setTypeface(semiBoldTypeface);
            text_view.setGravity(Gravity.CENTER);
            linearLayout2.addView(text_view);

            Bitmap sdk_bg_usrxml = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_bg_viewonly2.png"));
            if (sdk_bg_usrxml == null) {
                sdk_bg_usrxml = SDKUtil.decodeAsset(getContext(), "sdk_bg_viewonly2.png");
            }
            if (null == sdk_bg_usrxml) {
                sdk_bg_usrxml = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_viewonly2);
            }

            // Each input row decodes and wraps its own copy of the same background image through
            // the same three-step lookup.
            BitmapDrawable sdk_bg_usrxmlBtn = new BitmapDrawable(context.getResources(), sdk_bg_usrxml);


            RelativeLayout userLayout = new RelativeLayout(context);
            ViewGroup.MarginLayoutParams userLayoutParams = new LinearLayout.LayoutParams(dialogWidth - twoUser_bar_space * 2, text_item_height);
            userLayoutParams.setMargins(0, 0, 0, 0);
            userLayout.setPadding(twoUser_bar_space / 2, 0, twoUser_bar_space / 2, 0);
            userLayout.setLayoutParams(userLayoutParams);
            userLayout.setBackground(sdk_bg_usrxmlBtn);
            linearLayout2.addView(userLayout);

            ImageView userIcon = new ImageView(context);
            // Id 2 lets the username field anchor to the icon's right edge through RIGHT_OF.
            userIcon.setId(2);
            RelativeLayout.LayoutParams userIconParams = new RelativeLayout.LayoutParams(text_item_height / 3, text_item_height / 3);
            userIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            userIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            userIconParams.setMargins(0, 0, 0, 0);
            userIcon.setPadding(0, 0, 0, 0);
            userIcon.setLayoutParams(userIconParams);
            userIcon.setImageBitmap(userBitmap);
            userLayout.addView(userIcon);

            usernameField = new EditText(context);
            // With RIGHT_OF, the MATCH_PARENT width fills from the icon to the row's right
            // padding.
            RelativeLayout.LayoutParams usernameFieldParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            usernameFieldParams.addRule(RelativeLayout.CENTER_VERTICAL);
            usernameFieldParams.addRule(RelativeLayout.RIGHT_OF, userIcon.getId());
            usernameFieldParams.setMargins(0, 0, 0, 0);
            usernameField.setLayoutParams(usernameFieldParams);
            usernameField.setPadding(twoUser_bar_space / 3, 0, 0, 0);
            usernameField.setHint(Strings.linkAccNewAcc);
            usernameField.setHintTextColor(Color.parseColor(AppConfig.hintColor));
            usernameField.setSingleLine(true);
            usernameField.setBackgroundColor(Color.TRANSPARENT);
            usernameField.setTextColor(Color.parseColor(AppConfig.textColorLight));
            usernameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize - 1);
            usernameField.setTypeface(semiBoldTypeface);
            usernameField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            usernameField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

            // setImportantForAutofill exists only from API 26, so older devices skip the call. The
            // same guard is repeated for the other two fields.
            if (Build.VERSION.SDK_INT >= 26) {
                usernameField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            }
            userLayout.addView(usernameField);

            Bitmap sdk_bg_viewonly2xml = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_bg_viewonly2.png"));
            if (sdk_bg_viewonly2xml == null) {
                sdk_bg_viewonly2xml = SDKUtil.decodeAsset(getContext(), "sdk_bg_viewonly2.png");
            }
            if (null == sdk_bg_viewonly2xml) {
                sdk_bg_viewonly2xml = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_viewonly2);
            }

            BitmapDrawable sdk_bg_viewonly2xmlBtn = new BitmapDrawable(context.getResources(), sdk_bg_viewonly2xml);


            RelativeLayout passLayout = new RelativeLayout(context);
            ViewGroup.MarginLayoutParams passwordLayoutParams = new LinearLayout.LayoutParams(dialogWidth - twoUser_bar_space * 2, text_item_height);
            passwordLayoutParams.setMargins(0, 0, 0, 0);
            passLayout.setPadding(twoUser_bar_space / 2, 0, twoUser_bar_space / 2, 0);
            passLayout.setLayoutParams(passwordLayoutParams);
            passLayout.setBackground(sdk_bg_viewonly2xmlBtn);
            linearLayout2.addView(passLayout);

            ImageView passIcon = new ImageView(context);
            passIcon.setId(3);
            RelativeLayout.LayoutParams passIconParams = new RelativeLayout.LayoutParams(text_item_height / 3, text_item_height / 3);
            passIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            passIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            passIconParams.setMargins(0, 0, 0, 0);
            passIcon.setPadding(0, 0, 0, 0);
            passIcon.setLayoutParams(passIconParams);
            passIcon.setImageBitmap(passBitmap);
            passLayout.addView(passIcon);

            // Id 4 is used both by the password field's LEFT_OF rule and by onClick's toggle case.
            // The icon sits at the row's right edge.
            passwordToggle = new ImageView(context);
            passwordToggle.setId(4);
            RelativeLayout.LayoutParams passwordToggleParams = new RelativeLayout.LayoutParams(text_item_height / 3, text_item_height / 3);
            passwordToggleParams.addRule(RelativeLayout.CENTER_VERTICAL);
            passwordToggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            passwordToggleParams.setMargins(0, 0, 0, 0);
            passwordToggle.setPadding(0, 0, 0, 0);
            passwordToggle.setLayoutParams(passwordToggleParams);
            passwordToggle.setImageDrawable(SDKUtil.makeDrawableSelector(SDKUtil.toDrawable(context, eyeBitmap),
                    SDKUtil.toDrawable(context, eyeFocusBitmap)));
            passwordToggle.setOnClickListener(this);
            passLayout.addView(passwordToggle);

            passwordField = new EditText(context);
            RelativeLayout.LayoutParams passwordFieldParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            passwordFieldParams.addRule(RelativeLayout.CENTER_VERTICAL);
            passwordFieldParams.addRule(RelativeLayout.RIGHT_OF, passIcon.getId());
            // The password field spans between the lock icon (id 3) and the eye toggle (id 4), so
            // long text never runs under either icon.
            passwordFieldParams.addRule(RelativeLayout.LEFT_OF, passwordToggle.getId());
            passwordFieldParams.setMargins(0, 0, 0, 0);
            passwordField.setLayoutParams(passwordFieldParams);
            passwordField.setPadding(twoUser_bar_space / 3, 0, 0, 0);
            passwordField.setHint(Strings.linkAccPassword);
            passwordField.setHintTextColor(Color.parseColor(AppConfig.hintColor));
            passwordField.setSingleLine(true);
            passwordField.setBackgroundColor(Color.TRANSPARENT);
            passwordField.setTextColor(Color.parseColor(AppConfig.textColorLight));
            passwordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize - 1);
            passwordField.setTypeface(semiBoldTypeface);
            passwordField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // Starts masked. The eye toggle later switches between two input types and keeps the
            // caret at the end.
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

            if (Build.VERSION.SDK_INT >= 26) {
                passwordField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            }
            passLayout.addView(passwordField);

            Bitmap sdk_bg_viewonly2xml2 = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_bg_viewonly2.png"));
            if (sdk_bg_viewonly2xml2 == null) {
                sdk_bg_viewonly2xml2 = SDKUtil.decodeAsset(getContext(), "sdk_bg_viewonly2.png");
            }
            if (null == sdk_bg_viewonly2xml2) {
                sdk_bg_viewonly2xml2 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_viewonly2);
            }

            BitmapDrawable sdk_bg_viewonly2xmlBtn2 = new BitmapDrawable(context.getResources(), sdk_bg_viewonly2xml2);

            RelativeLayout edtLayoutEmail = new RelativeLayout(context);
            ViewGroup.MarginLayoutParams edtLayoutEmailParams = new LinearLayout.LayoutParams(dialogWidth - twoUser_bar_space * 2, text_item_height);
            edtLayoutEmailParams.setMargins(0, 0, 0, 0);
            edtLayoutEmail.setPadding(twoUser_bar_space / 2, 0, twoUser_bar_space / 2, 0);
            edtLayoutEmail.setLayoutParams(edtLayoutEmailParams);
            edtLayoutEmail.setBackground(sdk_bg_viewonly2xmlBtn2);
            linearLayout2.addView(edtLayoutEmail);

            ImageView emailIcon = new ImageView(context);
            emailIcon.setId(5);
            RelativeLayout.LayoutParams emailIconParams = new RelativeLayout.LayoutParams(text_item_height / 3, text_item_height / 3);
            emailIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            emailIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The email icon alone gets a 3px left margin, unlike the user and lock icons.
            emailIconParams.setMargins(3, 0, 0, 0);
            emailIcon.setPadding(0, 0, 0, 0);
            emailIcon.setLayoutParams(emailIconParams);
            emailIcon.setImageBitmap(emailBitmap);
            edtLayoutEmail.addView(emailIcon);

            emailField = new EditText(context);
            RelativeLayout.LayoutParams emailFieldParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            emailFieldParams.addRule(RelativeLayout.CENTER_VERTICAL);
            emailFieldParams.addRule(RelativeLayout.RIGHT_OF, emailIcon.getId());
            emailFieldParams.setMargins(0, 0, 0, 0);
            emailField.setLayoutParams(emailFieldParams);
            emailField.setPadding(twoUser_bar_space / 3, 0, 0, 0);
            emailField.setHint(Strings.linkAccEmail);
            emailField.setHintTextColor(Color.parseColor(AppConfig.hintColor));
            emailField.setSingleLine(true);
            emailField.setBackgroundColor(Color.TRANSPARENT);
            emailField.setTextColor(Color.parseColor(AppConfig.textColorLight));
            emailField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize - 1);
            emailField.setTypeface(semiBoldTypeface);
            emailField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            emailField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | 0x00080000 | EditorInfo.IME_ACTION_DONE);

            if (Build.VERSION.SDK_INT >= 26) {
                emailField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            }
            edtLayoutEmail.addView(emailField);

            // The button is one bar minus min_margin tall, e.g. 165 - 27 = 138, and also gets
            // min_margin above it inside its 247px block.
            int button_height = bar_height - min_margin;

            //Button Layout
            LinearLayout linearLayout3 = new LinearLayout(context);
            ViewGroup.MarginLayoutParams linearLayout3Params = new LinearLayout.LayoutParams(dialogWidth, (int) (bar_height * 1.5));
            linearLayout3Params.setMargins(0, 0, 0, 0);
            linearLayout3.setPadding(0, 0, 0, 0);
            linearLayout3.setOrientation(LinearLayout.VERTICAL);
            linearLayout3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            linearLayout3.setLayoutParams(linearLayout3Params);
            linearLayout.addView(linearLayout3);

            GradientDrawable shape2 = new GradientDrawable();
            shape2.setShape(GradientDrawable.RECTANGLE);
            shape2.setStroke(0, Color.parseColor(AppConfig.hintColor));
            // The 6dp corner radius is smaller than the dialog's 8dp. The fill comes from
            // AppConfig.buttonColor.
            shape2.setCornerRadius(radius);
            shape2.setColor(Color.parseColor(AppConfig.buttonColor));

            //Link Button
            Button linkButton = new Button(context);
            // Id 12 is matched by onClick's link case.
            linkButton.setId(12);
            ViewGroup.MarginLayoutParams linkButtonParams = new LinearLayout.LayoutParams(dialogWidth - twoUser_bar_space * 2, button_height);
            linkButtonParams.setMargins(0, min_margin, 0, 0);
            linkButton.setPadding(0, min_margin, 0, min_margin);
            linkButton.setLayoutParams(linkButtonParams);
            // The same shape is passed for both selector states, so the button background looks
            // the same pressed or not. Only the text colour selector can differ.
            linkButton.setBackground(SDKUtil.makeDrawableSelector(shape2, shape2));
            linkButton.setText(Strings.linkAccBtnLink);
            // Clearing the transformation method shows the label as written instead of in the
            // theme's all-caps style.
            linkButton.setTransformationMethod(null);
            linkButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
            linkButton.setTypeface(semiBoldTypeface);
            linkButton.setTextColor(SDKUtil.makeColorSelector(Color.WHITE, Color.WHITE, Color.DKGRAY));
            linkButton.setOnClickListener(this);
            linearLayout3.addView(linkButton);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes the dialog size in pixels and stores the display density. Tablets use two thirds of
     * the shorter side for the height, plus 50dp for the width, e.g. min side 1200 gives a height
     * of 800.
     */
    public void updateDialogSize(int w, int h) {
        if (SDKUtil.isTablet(context)) {
            int size = Math.min(w, h);
            dialogHeight = size * 2 / 3;
            dialogWidth = dialogHeight + (int) SDKUtil.convertDpToPixel(50, context);
        } else {
            // Portrait phones get a square dialog 30dp narrower than the screen.
            if (w < h) {
                dialogWidth = w - (int) SDKUtil.convertDpToPixel(30, context);
                dialogHeight = dialogWidth;
            } else {
                // Landscape phones get a height 60dp shorter than the screen and a 6:5 width, e.g.
                // a height of 900 gives a width of 1080.
                dialogHeight = h - (int) SDKUtil.convertDpToPixel(60, context);
                dialogWidth = dialogHeight * 6 / 5;
            }
        }
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // v is the focus before the touch is handled, and w is read again afterwards. A tap that
        // moved focus to another field is therefore tested against the newly focused view.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Raw screen coordinates are shifted into the view's parent frame for comparison with
            // its left, right, top and bottom. Example: view on screen at x 100 with left 40, tap
            // at raw x 90, so x = 90 + 40 - 100 = 30 < 40, which counts as outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Only the keyboard is hidden. Focus stays on the field, and the touch has already
                // been dispatched normally above.
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cases match the ids set in buildLayout: 1 is the back icon, 4 the eye toggle and
            // 12 the link button. Changing an id there needs the same change here.
            case 1: {
                LoginDialog5 dialog = new LoginDialog5(context, loginListener);
                dialog.show();
                this.dismiss();
                break;
            }
            case 4: {
                // Flipping the selected state marks visibility. Unselected sets input type 129 and
                // selected sets 145, so the first tap on the eye reveals the password and the
                // second masks it again.
                passwordToggle.setSelected(!passwordToggle.isSelected());
                if (!passwordToggle.isSelected()) {
                    passwordField.setInputType(129);
                } else {
                    passwordField.setInputType(145);
                }
                // Moves the caret to the end of the text after the input type changes, so typing
                // continues where the user left off.
                passwordField.setSelection(passwordField.getText().length());
                break;
            }
            case 12: {
                // All three inputs are trimmed, so the length checks and the request ignore
                // leading and trailing spaces.
                String userName = usernameField.getText().toString().trim();
                String passWord = passwordField.getText().toString().trim();
                String email = emailField.getText().toString().trim();
                String deviceId = SDKUtil.getDeviceId(context);
                // The && stops at the first failing check, so only one alert appears, in the order
                // username, password, email. The request is sent only when all three pass.
                if (checkUsernameLength(userName) && checkPasswordLength(passWord) && checkNotEmpty(email)) {
                    submitLinkAccount(userName, passWord, email, deviceId);
                }
                break;
            }
        }
    }
}
