/*
 * Shows a forgot-password dialog with a header (title and back image), one account field and a
 * send button, all sized from the screen dimensions in AppConfig. The constructor loads the fonts,
 * sizes the dialog with updateSize and then builds the views with buildLayout, in that order. Send
 * posts the account and device ID through ApiClient.forgotPassword. Its listener shows a loading
 * dialog while the request runs, then reports the server's code and message through VmgeSDK's
 * dialogs. The back image, and the OK of a successful alert, both replace this dialog with
 * LoginDialog3 and hand on the same login listener.
 */
package app.login;

import android.app.AlertDialog;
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

import com.calsaza.sdk.R;
import com.calsaza.sdk.VmgeSDK;
import com.calsaza.sdk.models.SDKUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import app.network.RequestListener;
import app.settings.AppConfig;
import app.settings.Strings;

public class LoginDialog extends Dialog implements View.OnClickListener {
    /**
     * Pixel sizes set only by updateSize. buildLayout derives every row and view size from them,
     * so changing them later does not resize views that already exist.
     */
    private int dialogHeight;
    private int dialogWidth;
    /**
     * Display density read at the end of updateSize. scaleForDensity picks its factor from it.
     */
    private float density;
    private Context context;
    /**
     * Not called here. It is only passed on to each LoginDialog3 that this dialog opens.
     */
    private VmgeSDK.OnLoginListener loginListener;
    /**
     * Root view built by buildLayout and installed by setContentView in the constructor. It is
     * null until buildLayout runs.
     */
    private LinearLayout container;

    /**
     * Loaded in the constructor before buildLayout reads them. textSize is set in buildLayout from
     * the row height.
     */
    Typeface boldTypeface, semiBoldTypeface;
    float textSize;

    /**
     * Created in buildLayout and read by onClick when send is pressed, so it is null before the
     * layout is built.
     */
    public EditText emailInput;

    public LoginDialog(Context context, VmgeSDK.OnLoginListener loginListener) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;

        // Typeface.createFromAsset throws when the asset is not found, so both font files must be
        // present in assets.
        boldTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/Muli-Bold.ttf");
        semiBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-SemiBold.ttf");


        // requestWindowFeature must come before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background lets the rounded corners of the container's white
        // GradientDrawable show, instead of a rectangular window frame.
        ColorDrawable backgroundColor = new ColorDrawable(Color.WHITE);
        backgroundColor.setAlpha(0);
        getWindow().setBackgroundDrawable(backgroundColor);
        // updateSize must run before buildLayout. Every view size comes from dialogWidth and
        // dialogHeight, and scaleForDensity reads density, which stays 0 until updateSize sets it.
        updateSize(AppConfig.screenWidth, AppConfig.screenHeight);
        buildLayout();
        setContentView(container);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // swallow the back key
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {

                    // Consuming the back key's up event keeps Dialog from cancelling on back. The
                    // down event, and every other key, returns false and gets default handling.
                    return true;
                }
                return false;
            }
        });
        // With outside touches ignored as well, this class closes the dialog itself only through
        // the back image or the OK of a successful send.
        setCanceledOnTouchOutside(false);
    }

    private double scaleForDensity(double ret) {
        // Density bands: 4 and up ×0.4, 3 to under 4 ×0.6, 2 to under 3 unchanged, 1.5 to under 2
        // ×1.15, 1 to under 1.5 ×1.35, below 1 unchanged. For example, 0.15 at density 3.0 returns
        // 0.09.
        if (density >= 4.0) {
            ret *= 0.4;
        } else if ((density >= 3.0) && (density < 4.0)) {
            ret *= 0.6;
        } else if (density >= 2.0) {
        } else if ((density >= 1.5) && (density < 2.0)) {
            ret *= 1.15;
        } else if ((density >= 1.0) && (density < 1.5)) {
            ret *= 1.35;
        }
        return ret;
    }

    /**
     * The listener callbacks drive all the feedback. This dialog stays open on every outcome until
     * OK is pressed on a successful alert.
     */
    private void sendForgotPasswordRequest(String account) {
        RequestListener requestListener = new RequestListener() {
            @Override
            public void onStart(int id) {
                // Blocks the screen with the SDK's loading dialog until one of the result
                // callbacks hides it.
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, true);
            }

            @Override
            public void onError(int id, String exception) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                // The id and exception text are ignored. The title always carries 404 in place of
                // @code, and the message is connectFailMsg0.
                String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(404));
                String msg = Strings.connectFailMsg0;
                VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
            }

            @Override
            public void onSuccess(int id, String result) {
                // Hidden before parsing, so the loading dialog closes on success, on a server
                // error code and on a parse failure alike.
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                try {
                    JSONObject responseObjects = new JSONObject(result);
                    // getInt and getString throw JSONException when the key is missing or can't be
                    // converted, which sends control to the catch below.
                    int code = responseObjects.getInt("code");

                    // Code 1 is the success case. Its alert's OK button returns to the login screen, LoginDialog3.
                    // Any other code is shown with the server's code and msg.
                    if (code == 1) {
                        String title = Strings.popupTitleAlert;
                        String msg = responseObjects.getString("msg");
                        showAlert(title, msg);
                    } else {
                        String msg = responseObjects.getString("msg");
                        // For example, a response with code 3 gives popupTitleErrorCode with
                        // "@code" replaced by "3", above the server's msg.
                        String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(code));
                        VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                    }
                } catch (JSONException e) {
                    // A body that isn't JSON, or that lacks code or msg, shows -99 in the title
                    // with the same message as a network error.
                    String title = Strings.popupTitleErrorCode.replace("@code", String.valueOf(-99));
                    String msg = Strings.connectFailMsg0;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                }
            }
        };

        // The device ID from SDKUtil is sent along with the typed account.
        String deviceId = SDKUtil.getDeviceId(context);
        ApiClient api = new ApiClient();
        api.forgotPassword(account, deviceId, requestListener);
    }

    /**
     * Each image is tried three ways: as a classpath resource, then from assets, then from the
     * bundled drawable. decodeStream returns null for a null stream, so a missing resource falls
     * through to the next source, as a missing asset does. An IOException from reading an asset
     * stops the build at that point, keeping only the views already added.
     */
    public void buildLayout() {
        Bitmap tempBitmap;
        BitmapDrawable background;

        int sdkVersion = Build.VERSION.SDK_INT;
        try {
            // container is created before any image is read, so if an IOException cuts the build
            // short, the constructor still has a view to pass to setContentView.
            container = new LinearLayout(context);
            InputStream bgInputStream = getClass().getResourceAsStream("icons/sdk_bg.png");
            tempBitmap = BitmapFactory.decodeStream(bgInputStream);
            if (tempBitmap == null) {
                tempBitmap = SDKUtil.decodeAsset(getContext(), "sdk_bg.png");
            }
            if (tempBitmap == null) {
                tempBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg);
            }
            background = new BitmapDrawable(context.getResources(), tempBitmap);
            // The 8 dp corner radius is converted to pixels through SDKUtil, so the rounding keeps
            // its size across screens.
            float radius = SDKUtil.convertDpToPixel(8f, context);
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(radius);
            gd.setColor(Color.WHITE);

            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER_HORIZONTAL);
            // Both container and layMain take exactly dialogWidth by dialogHeight, so the rows
            // below must add up to that height.
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);

            container.setLayoutParams(containerParams);
            container.setBackground(gd);

            LinearLayout layMain = new LinearLayout(context);
            ViewGroup.MarginLayoutParams layMainParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            layMainParams.setMargins(0, 0, 0, 0);
            layMain.setLayoutParams(layMainParams);
            layMain.setOrientation(LinearLayout.VERTICAL);
            layMain.setGravity(Gravity.CENTER_HORIZONTAL);
            container.addView(layMain);

            // The height splits into a header of one quarter and input and button rows of 1.5
            // quarters each. With dialogHeight 600: height 150, rows 150 + 225 + 225 = 600. With
            // 601, integer division still gives 150.
            int height = dialogHeight / 4;
            int paddingTxt = (int) SDKUtil.convertDpToPixel(15f, context);
            // One eighth of a row, 18 at height 150. It is the text field's left inset and is
            // subtracted from the button height, giving 132.
            int padding = height / 8;
            // At density 3.0 and height 150: 0.15 × 0.6 × 150 = 13.5. It is applied in dip units
            // as 15.5 for the header and 12.5 for the field.
            textSize = (float) (scaleForDensity(0.15) * height);

            // Header Layout
            InputStream headerInputStream = getClass().getResourceAsStream("icons/sdk_bg_header.png");
            Bitmap headerBitmap = BitmapFactory.decodeStream(headerInputStream);
            if (headerBitmap == null) {
                headerBitmap = SDKUtil.decodeAsset(getContext(), "sdk_bg_header.png");
            }
            if (headerBitmap == null) {
                headerBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_header);
            }
            BitmapDrawable headerDrawable = new BitmapDrawable(context.getResources(), headerBitmap);
            RelativeLayout layHeader = new RelativeLayout(context);
            ViewGroup.MarginLayoutParams layHeaderParams = new RelativeLayout.LayoutParams(dialogWidth, height);
            layHeaderParams.setMargins(0, 0, 0, 0);
            layHeader.setLayoutParams(layHeaderParams);
            layMain.addView(layHeader);

            // title
            TextView txtHeader = new TextView(context);
            RelativeLayout.LayoutParams txtHeaderParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtHeaderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            txtHeader.setLayoutParams(txtHeaderParams);
            txtHeader.setText(Strings.forgotPassTitle);
            txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 2);
            txtHeader.setTypeface(boldTypeface);
            txtHeader.setTextColor(Color.parseColor(AppConfig.textColorDark));
            layHeader.addView(txtHeader);

            InputStream backInputStream = getClass().getResourceAsStream("/icons/sdk_ic_back.png");
            Bitmap backBitmap = BitmapFactory.decodeStream(backInputStream);
            if (backBitmap == null) {
                backBitmap = SDKUtil.decodeAsset(getContext(), "sdk_ic_back.png");
            }
            if (backBitmap == null) {
                backBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_back);
            }

            ImageView imgBack = new ImageView(context);
            // View IDs matter: onClick switches on 1 and 5, and the email icon's 3 is the anchor
            // for RIGHT_OF. Changing any ID needs matching changes there.
            imgBack.setId(1);
            RelativeLayout.LayoutParams imgBackParams = new RelativeLayout.LayoutParams(height, height);
            imgBackParams.addRule(RelativeLayout.CENTER_VERTICAL);
            imgBackParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imgBack.setLayoutParams(imgBackParams);
            // Insets the icon inside its square height by height touch area: height/6 on the left
            // and height/3 on the other sides, which is 25 and 50 at height 150.
            imgBack.setPadding(height / 6, height / 3, height / 3, height / 3);
            imgBack.setScaleType(ImageView.ScaleType.CENTER);
            imgBack.setAdjustViewBounds(true);
            imgBack.setImageBitmap(backBitmap);
            imgBack.setBackgroundColor(Color.TRANSPARENT);
            imgBack.setOnClickListener(this);
            layHeader.addView(imgBack);

            // Input Layout
            RelativeLayout layInput = new RelativeLayout(context);
            RelativeLayout.LayoutParams layInputParams = new RelativeLayout.LayoutParams(dialogWidth, (int) (height * 1.5));
            layInput.setLayoutParams(layInputParams);
            layMain.addView(layInput);

            InputStream centerInputStream = getClass().getResourceAsStream("icons/sdk_bg_center.png");
            Bitmap centerBitmap = BitmapFactory.decodeStream(centerInputStream);
            if (centerBitmap == null) {
                centerBitmap = SDKUtil.decodeAsset(getContext(), "sdk_bg_center.png");
            }
            if (centerBitmap == null) {
                centerBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_center);
            }
            BitmapDrawable centerDrawable = new BitmapDrawable(context.getResources(), centerBitmap);

            InputStream viewOnlyInputStream = getClass().getResourceAsStream("icons/sdk_bg_viewonly.png");
            Bitmap viewOnlyBitmap = BitmapFactory.decodeStream(viewOnlyInputStream);
            if (viewOnlyBitmap == null) {
                viewOnlyBitmap = SDKUtil.decodeAsset(getContext(), "sdk_bg_viewonly.png");
            }
            if (viewOnlyBitmap == null) {
                viewOnlyBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_viewonly);
            }
            BitmapDrawable viewDrawable = new BitmapDrawable(context.getResources(), viewOnlyBitmap);

            RelativeLayout layField = new RelativeLayout(context);
            layField.setId(2);
            // The field spans the dialog width less paddingTxt on each side, is one row-height
            // tall and is centred in the 1.5-row input area.
            RelativeLayout.LayoutParams layFieldParams = new RelativeLayout.LayoutParams(dialogWidth - 2 * paddingTxt, height);
            layFieldParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layFieldParams.setMargins(0, 0, 0, 0);
            // Half of paddingTxt on each side keeps the icon and text off the field background's
            // edges.
            layField.setPadding(paddingTxt / 2, 0, paddingTxt / 2, 0);
            layField.setLayoutParams(layFieldParams);
            layField.setBackground(viewDrawable);
            layInput.addView(layField);

            // email icon
            InputStream emailInputStream = getClass().getResourceAsStream("icons/sdk_ic_email.png");
            Bitmap emailBitmap = BitmapFactory.decodeStream(emailInputStream);
            if (emailBitmap == null) {
                emailBitmap = SDKUtil.decodeAsset(getContext(), "sdk_ic_email.png");
            }
            if (emailBitmap == null) {
                emailBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_email);
            }

            ImageView imgEmail = new ImageView(context);
            imgEmail.setId(3);
            // The email icon is a square a third of the row height, 50 px at height 150,
            // vertically centred at the field's left.
            RelativeLayout.LayoutParams imgEmailParams = new RelativeLayout.LayoutParams(height / 3, height / 3);
            imgEmailParams.addRule(RelativeLayout.CENTER_VERTICAL);
            imgEmailParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imgEmailParams.setMargins(0, 0, 0, 0);
            imgEmail.setPadding(0, 0, 0, 0);
            imgEmail.setLayoutParams(imgEmailParams);
            imgEmail.setImageBitmap(emailBitmap);
            layField.addView(imgEmail);

            // email edittext
            emailInput = new EditText(context);
            // MATCH_PARENT combined with RIGHT_OF the icon makes the text fill the rest of the
            // field's width.
            RelativeLayout.LayoutParams emailInputParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            emailInputParams.addRule(RelativeLayout.CENTER_VERTICAL);
            emailInputParams.addRule(RelativeLayout.RIGHT_OF, imgEmail.getId());
            emailInputParams.setMargins(0, 0, 0, 0);
            emailInput.setLayoutParams(emailInputParams);
            emailInput.setPadding(padding, 0, 0, 0);
            emailInput.setHint(Strings.forgotPassAccount);
            emailInput.setHintTextColor(Color.parseColor(AppConfig.overlayColor));
            emailInput.setSingleLine();
            emailInput.setBackgroundColor(Color.TRANSPARENT);
            emailInput.setTextColor(Color.BLACK);
            emailInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 1);
            emailInput.setTypeface(semiBoldTypeface);
            // NO_EXTRACT_UI keeps the field in place instead of the full-screen editor the
            // keyboard can use in landscape. ACTION_DONE labels the enter key Done.
            emailInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            layField.addView(emailInput);

            // Send Button
            RelativeLayout layButton = new RelativeLayout(context);
            layButton.setLayoutParams(new RelativeLayout.LayoutParams(dialogWidth, (int) (height * 1.5)));
            layMain.addView(layButton);

            InputStream inputStream = getClass().getResourceAsStream("icons/sdk_bg_center.png");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) {
                bitmap = SDKUtil.decodeAsset(getContext(), "sdk_bg_center.png");
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_center);
            }
            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);

            // send button
            int sendButtonWidth = dialogWidth - 2 * paddingTxt;
            int buttonRadius = (int)SDKUtil.convertDpToPixel(6f, context);
            GradientDrawable gdNormal = new GradientDrawable();
            gdNormal.setShape(GradientDrawable.RECTANGLE);
            gdNormal.setCornerRadius(buttonRadius);
            gdNormal.setColor(Color.parseColor(AppConfig.buttonColor));
            Button btnSend = new Button(context);
            btnSend.setId(5);
            // The button is a full row tall less padding, and is centred in its 1.5-row area.
            RelativeLayout.LayoutParams btnSendParams = new RelativeLayout.LayoutParams(sendButtonWidth, height - padding);
            btnSendParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            btnSendParams.setMargins(0, 0, 0, 0);
            btnSend.setPadding(0, 0, 0, 0);
            btnSend.setLayoutParams(btnSendParams);

            // Passing gdNormal for both arguments gives the button the same rounded background
            // whichever state the selector picks.
            btnSend.setBackground(SDKUtil.makeDrawableSelector(gdNormal, gdNormal));
            btnSend.setText(Strings.forgotPassBtnSend);
            // A null transformation method shows the label exactly as given, instead of the
            // all-caps form some button themes apply.
            btnSend.setTransformationMethod(null);
            btnSend.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            btnSend.setTypeface(semiBoldTypeface);
            btnSend.setTextColor(SDKUtil.makeColorSelector(Color.WHITE, Color.WHITE, Color.RED));
            btnSend.setSelected(true);
            btnSend.setOnClickListener(this);
            layButton.addView(btnSend);
        } catch (IOException e) {

        }
    }

    /**
     * Tablets get min(width, height)/3 tall at 2:1, e.g. 1200×1920 gives 400×800. Portrait phones
     * use the width less the 30 dp value at 3:2, so 990 wide gives 660 tall. Landscape phones use
     * half the height, with width twice that less the 30 dp value.
     */
    public void updateSize(int width, int height) {
        if (SDKUtil.isTablet(context)) {
            dialogHeight = Math.min(width, height) / 3;
            dialogWidth = 2 * dialogHeight;
        } else {
            // phone
            if (width < height) {
                // portrait
                dialogWidth = width - (int) SDKUtil.convertDpToPixel(30f, context);
                dialogHeight = 2 * dialogWidth / 3;
            } else {
                // landscape
                dialogHeight = (int) (height * 0.5);
                dialogWidth = 2 * dialogHeight - (int) SDKUtil.convertDpToPixel(30f, context);
            }
        }
        // Read last. buildLayout uses it through scaleForDensity, so this method must run before
        // the layout is built.
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * The alert can't be cancelled, so back and outside touches don't close it. Only OK does,
     * which opens LoginDialog3.
     */
    public void showAlert(String title, String message) {
        //Creating dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // An icon ID of 0 leaves the alert without an icon.
        builder.setIcon(0);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK opens the login screen, LoginDialog3, with the same listener and then closes this dialog.
                LoginDialog3 loginDialog = new LoginDialog3(context, loginListener);
                loginDialog.show();
                LoginDialog.this.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Focus is captured before dispatch, so only touches that begin while a text field has
        // focus are checked. w is read again afterwards because dispatch can move the focus.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates so it can
            // be compared with getLeft and getRight. For example, left 40 at screen x 100 with raw
            // x 90 gives 90 + 40 − 100 = 30, which is left of 40.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only the finger lifting outside the field's bounds hides the keyboard. Touches
            // inside it, or moves, leave the keyboard up.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard for the window that holds the currently focused view.
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 1: { // back button
                // The back image returns to the login screen, LoginDialog3, passing on the same loginListener.
                LoginDialog3 loginDialog = new LoginDialog3(context, loginListener);
                loginDialog.show();
                this.dismiss();
                break;
            }
            case 5: { // send button
                String account = emailInput.getText().toString();
                // Only an empty string is rejected here. Text made only of spaces passes and is
                // sent exactly as typed.
                if (account.length() == 0) {

                    String title = Strings.popupTitleError;
                    String msg = Strings.idInvalidMsg0;
                    // An empty field shows the SDK's error dialog and sends no request, so this
                    // dialog stays as it is.
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                } else {
                    sendForgotPasswordRequest(account);
                }
                break;
            }
        }
    }
}
