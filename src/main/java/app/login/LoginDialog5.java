/*
 * Lays out a welcome-back dialog in code and runs a countdown that ends in onLoginSuccess. The
 * constructor fixes the call order: updateSize sets dialogWidth, dialogHeight and density, and
 * only then does buildContent size every view from them. buildContent also starts
 * autoDismissTimer. Clicks arrive in onClick and are routed by the numeric view ids set during the
 * build. Ids 6, 8 and 9 cancel the timer before acting, so the countdown cannot fire a second
 * outcome. onLoginSuccess runs the tracking calls and the listener callback on the UI thread, then
 * closes the dialog.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.settings.AppConfig;
import app.settings.Strings;
import com.appsflyer.AppsFlyerLib;
import com.calsaza.sdk.R;
import com.calsaza.sdk.VmgeSDK;
import com.calsaza.sdk.models.SDKUtil;

import java.io.IOException;

/**
 * Welcome-back dialog for a signed-in user. It counts down five seconds and then reports the login
 * through the listener, unless the user continues at once, logs out, or, when
 * AppConfig.isGuest, switches to LoginDialog2. Back and outside touches do not close it.
 */
public class LoginDialog5 extends Dialog implements View.OnClickListener {
    /**
     * Must be an Activity, because onLoginSuccess casts it to run work on the UI thread; any other
     * Context type throws ClassCastException there.
     */
    private Context context;
    /**
     * Written by updateSize; every pixel size in buildContent is a fraction or multiple of these
     * two values.
     */
    private int dialogWidth, dialogHeight;
    private LinearLayout contentLayout;
    /**
     * Loaded from the app's assets in the constructor before buildContent runs, since the text
     * views and buttons take these typefaces when they are created.
     */
    Typeface boldTypeface, semiBoldTypeface;
    private VmgeSDK.OnLoginListener loginListener;
    /**
     * Stays null if buildContent leaves through its catch block before reaching the timer, which
     * is why each onClick branch checks it before cancelling.
     */
    private CountDownTimer autoDismissTimer = null;
    /**
     * Filled by updateSize and read by scaleByDensity; a value of 0 matches no branch there, so
     * text factors stay unscaled.
     */
    private float density;
    /**
     * Kept as a field so the timer's onTick can rewrite the remaining seconds; it shows no text
     * until the first tick.
     */
    private TextView countdownText = null;
    private TextView lastLoginText = null;
    /**
     * Computed once in buildContent and used as a dip size; the welcome and countdown lines use it
     * minus 1 and the last-login line uses it minus 2.
     */
    float baseTextSize;

    /**
     * Loads fonts, configures the window, sizes the dialog, then builds the view tree, in that
     * order; buildContent depends on both the typefaces and the sizes already being set.
     */
    public LoginDialog5(Context context, VmgeSDK.OnLoginListener listener) {
        super(context);

        this.context = context;
        loginListener = listener;
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Bold.ttf");
        semiBoldTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Muli-SemiBold.ttf");

        // Android requires the window feature to be requested before setContentView adds content,
        // otherwise it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        updateSize(AppConfig.screenWidth, AppConfig.screenHeight);
        buildContent();
        setContentView(contentLayout);
        // The dialog's default Back handling reacts to the key-up event. Consuming that up event
        // blocks the cancel, while the down event still passes through.
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return event.getAction() == KeyEvent.ACTION_UP;
                }
                return false;
            }
        });
        setCanceledOnTouchOutside(false);
    }

    /**
     * Scales a text factor by screen-density bucket. Example: density 3.0 gives 0.16 × 0.6 =
     * 0.096, and 1.5 gives 0.16 × 1.15 = 0.184. Density 2.5 lands in the unchanged 2.0 bucket, and
     * anything below 1.0 falls through every branch and comes back unchanged.
     */
    private double scaleByDensity(double value) {
        if (density >= 4.0) {
            value *= 0.4;// xxxhdpi
        } else if (density >= 3.0 && density < 4.0) {
            value *= 0.6; // xxhdpi
        } else if (density >= 2.0) {
            // xhdpi: unchanged
        } else if (density >= 1.5 && density < 2.0) {
            value *= 1.15; // hdpi
        } else if (density >= 1.0 && density < 1.5) {
            value *= 1.35; // mdpi
        }
        return value;
    }

    /**
     * Called both when the timer finishes and when the continue button (id 6) is pressed. It reads
     * the user id, name and access token from SDKUtil at the moment it runs, not when the dialog
     * was built.
     */
    private void onLoginSuccess(){

        ((Activity) this.context).runOnUiThread(new Runnable() {
            public void run() {

                VmgeSDK.mVmgeSDK.setUserIdOnFirebase(SDKUtil.getUserID());

                VmgeSDK.mVmgeSDK.trackingFirebaseEventLogin(SDKUtil.getUserID(), SDKUtil.getUserName());

                AppsFlyerLib.getInstance().setCustomerUserId(SDKUtil.getUserID());
                VmgeSDK.mVmgeSDK.afTrackEventLogin(context, SDKUtil.getUserID(), SDKUtil.getUserName());

                // The listener is told before dismiss runs, so the callback happens while the
                // dialog is still on screen.
                loginListener.onLoginSuccessful(SDKUtil.getUserID(), SDKUtil.getUserName(), SDKUtil.getAccessToken());
                dismiss();
            }
        });
    }

    /**
     * Tablet: height is two thirds of the shorter side and width is that plus 50dp, e.g. 1200×1920
     * gives height 800. Phone portrait: width is the screen width minus 30dp, and height is 0.75
     * of that. Phone landscape, e.g. 1920×1080: height 864, width 1080. Calling this after
     * construction only changes the fields; views already built keep their old sizes.
     */
    public void updateSize(int width, int height){
        if(SDKUtil.isTablet(context)){

            dialogHeight = Math.min(width, height) * 2 / 3;
            dialogWidth = dialogHeight + (int) SDKUtil.convertDpToPixel(50, context);
        }else{
            if(width < height){
                dialogWidth = width - (int) SDKUtil.convertDpToPixel(30, context);
                dialogHeight = (int) (dialogWidth * 0.75);
            }else{
                dialogHeight = (int)(height * 0.8);
                dialogWidth = (int) (dialogHeight * 1.25);
            }
        }

        // Read here because scaleByDensity needs it and buildContent runs right after; none of the
        // size branches above use it.
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Builds contentLayout (rounded white card) around contentInner, a vertical stack of a blank
     * header, the body and the footer. Row heights are multiples of dialogHeight / 6. Example:
     * dialogHeight 864 gives a 144 header, a 504 body (3.5 rows) and a 158 footer (1.1 rows,
     * truncated from 158.4). The countdown timer is started at the end, so it runs from
     * construction, not from show().
     */
    public void buildContent(){

        int sdkVersion = Build.VERSION.SDK_INT;
        try{
            /**
             *  Layout
             */
            contentLayout = new LinearLayout(this.context);
            float radiusPx = SDKUtil.convertDpToPixel(8, context);
            GradientDrawable dialogShapeDrawable = new GradientDrawable();
            dialogShapeDrawable.setShape(GradientDrawable.RECTANGLE);
            dialogShapeDrawable.setCornerRadius(radiusPx);
            dialogShapeDrawable.setColor(Color.WHITE);

            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            contentLayout.setLayoutParams(headerParams);
            contentLayout.setBackground(dialogShapeDrawable);

            LinearLayout contentInner = new LinearLayout(this.context);
            LinearLayout.LayoutParams innerParams = new  LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            innerParams.setMargins(0,0,0,0);
            contentInner.setLayoutParams(innerParams);
            contentInner.setOrientation(LinearLayout.VERTICAL);
            contentInner.setGravity(Gravity.CENTER_HORIZONTAL);
            contentLayout.addView(contentInner);

            // This one value is the unit for every row, e.g. 864 / 6 = 144, so itemHeight and
            // gpHeight follow the dialog height.
            int headerHeight = dialogHeight / 6;
            int margin15        = (int) SDKUtil.convertDpToPixel(15, context);
            int margin6         = (int) SDKUtil.convertDpToPixel(6, context);
            // Only used to trim the continue button, e.g. 144 / 8 = 18, of which half is taken
            // off.
            int smallMargin     = headerHeight / 8;
            int itemHeight      = headerHeight;
            double textFactor   = 0.16;

            // Example: itemHeight 144 at density 3.0 gives 0.096 × 144 ≈ 13.8 dip; the same row
            // height gives larger text on low-density screens because of the scaling buckets.
            baseTextSize        = (float) (scaleByDensity(textFactor) * itemHeight);

            /**
             *  Header
             */
            Bitmap bgHeaderBitmap;

            // Each image is tried from three places, each only when the one before produced null.
            // First a Java resource path relative to this class's package (a missing stream
            // decodes to null), then an app asset, then the packaged drawable.
            bgHeaderBitmap = null;
            if (bgHeaderBitmap == null) {
                //Load local file
                bgHeaderBitmap = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_bg_header.png"));
            }
            if (bgHeaderBitmap == null) {
                // Load Asset File
                bgHeaderBitmap = SDKUtil.decodeAsset(this.getContext(), "sdk_bg_header.png");
            }
            if (bgHeaderBitmap == null) {
                // Load Drawable File
                bgHeaderBitmap = BitmapFactory.decodeResource(this.getContext().getResources(),
                        R.drawable.sdk_bg_header);
            }
            Drawable bgHeaderDrawable = new BitmapDrawable(context.getResources(), bgHeaderBitmap);

            // Has no children, so it only reserves headerHeight of blank space above the body.
            RelativeLayout logoLayout  = new RelativeLayout(this.context);
            LinearLayout.LayoutParams headerLogoParams = new  LinearLayout.LayoutParams(dialogWidth, headerHeight);
            logoLayout.setLayoutParams(headerLogoParams);
            contentInner.addView(logoLayout);

            /***
             *  Body
             */
            Bitmap bodyBackground;
            bodyBackground = null;
            if (bodyBackground == null) {
                //Load local file
                bodyBackground = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_bg_center.png"));
            }
            if (bodyBackground == null) {
                // Load Asset File
                bodyBackground = SDKUtil.decodeAsset(this.getContext(), "sdk_bg_center.png");
            }
            if (bodyBackground == null) {
                // Load Drawable File
                bodyBackground = BitmapFactory.decodeResource(this.getContext().getResources(),
                        R.drawable.sdk_bg_center);
            }
            Drawable bodyDrawable = new BitmapDrawable(this.context.getResources(), bodyBackground);

            RelativeLayout BodyLayout   = new RelativeLayout(this.context);
            // Holds the banner at the top and the action area placed below it by id, both sized in
            // itemHeight units.
            RelativeLayout.LayoutParams bodyLayoutParams = new  RelativeLayout.LayoutParams(dialogWidth, (int) (itemHeight * 3.5));
            BodyLayout.setLayoutParams(bodyLayoutParams);
            contentInner.addView(BodyLayout);

            /***
             *  Body Center
             */
            RelativeLayout BodyBannerLayout   = new RelativeLayout(this.context);
            // This id is what the action area's BELOW rule points to, so it must stay set and
            // unique among siblings.
            BodyBannerLayout.setId(1);
            RelativeLayout.LayoutParams bodyBannerLayoutParams = new  RelativeLayout.LayoutParams(dialogWidth, (int) (itemHeight * 1.75));
            bodyBannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bodyBannerLayoutParams.setMargins(0, 0, 0, 0);
            BodyBannerLayout.setPadding(margin15, 0, margin15, 0);
            BodyBannerLayout.setLayoutParams(bodyBannerLayoutParams);
            BodyLayout.addView(BodyBannerLayout);


            /**
             *  Welcome View
             */
            Bitmap bitmapwelcome;
            bitmapwelcome = null;
            if (bitmapwelcome == null) {
                //Load local file
                bitmapwelcome = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_bg_viewonly.png"));
            }
            if (bitmapwelcome == null) {
                // Load Asset File
                bitmapwelcome = SDKUtil.decodeAsset(this.getContext(), "sdk_bg_viewonly.png");
            }
            if (bitmapwelcome == null) {
                // Load Drawable File
                bitmapwelcome = BitmapFactory.decodeResource(this.getContext().getResources(),
                        R.drawable.sdk_bg_viewonly);
            }
            Drawable bgWelcome = new BitmapDrawable(this.context.getResources(), bitmapwelcome);

            // The two products are truncated separately, e.g. itemHeight 144 gives 252 − 72 = 180.
            int welcomeItemHeight = (int)(itemHeight*1.75) - (int)(itemHeight*0.5);

            LinearLayout welcomeLayout = new LinearLayout(this.context);
            welcomeLayout.setId(2);
            RelativeLayout.LayoutParams welcomeParams = new RelativeLayout.LayoutParams(dialogWidth - margin15*2, welcomeItemHeight);
            welcomeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            welcomeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            welcomeParams.setMargins(0, 0, 0, 0);
            welcomeLayout.setPadding(margin15/2, 0, margin15/2, 0);
            welcomeLayout.setLayoutParams(welcomeParams);
            welcomeLayout.setBackground(bgWelcome);
            welcomeLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            welcomeLayout.setOrientation(LinearLayout.VERTICAL);
            BodyBannerLayout.addView(welcomeLayout);

            TextView txtWelcome = new TextView(this.context);
            txtWelcome.setId(3);
            LinearLayout.LayoutParams welcomLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            welcomLayoutParams.setMargins(0, 0, 0, 0);
            txtWelcome.setPadding(margin15/2, 0, margin15/2, 0);
            txtWelcome.setLayoutParams(welcomLayoutParams);
            txtWelcome.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (baseTextSize -1));
            txtWelcome.setTypeface(semiBoldTypeface);
            txtWelcome.setTextColor(Color.parseColor(AppConfig.textColorDark));
            // The placeholder "@username" in the localized string is replaced by the stored user
            // name; one line with an end ellipsis keeps long names from pushing the last-login row
            // out.
            txtWelcome.setText(Strings.welcomeId.replace("@username",SDKUtil.getUserName()));
            txtWelcome.setMaxLines(1);
            txtWelcome.setEllipsize(TextUtils.TruncateAt.END);
            welcomeLayout.addView(txtWelcome);

            RelativeLayout lastLoginLayout = new RelativeLayout(this.context);
            LinearLayout.LayoutParams lastLoginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lastLoginLayout.setPadding(margin15/2, 0, margin15/2, 0);
            lastLoginLayout.setLayoutParams(lastLoginParams);
            welcomeLayout.addView(lastLoginLayout);

            Bitmap ic_clock;
            ic_clock = null;
            if (ic_clock == null) {
                //Load local file
                ic_clock = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("/icons/sdk_ic_clock.png"));
            }
            if (ic_clock == null) {
                // Load Asset File
                ic_clock = SDKUtil.decodeAsset(this.getContext(), "sdk_ic_clock.png");
            }
            if (ic_clock == null) {
                // Load Drawable File
                ic_clock = BitmapFactory.decodeResource(this.getContext().getResources(),
                        R.drawable.sdk_ic_clock);
            }

            ImageView iconLastLogin = new ImageView(this.context);
            iconLastLogin.setId(4);
            // Square icon a quarter of the welcome row, e.g. 180 / 4 = 45 px.
            RelativeLayout.LayoutParams iconLastLoginParams = new RelativeLayout.LayoutParams(welcomeItemHeight/4, welcomeItemHeight/4);
            iconLastLoginParams.addRule(RelativeLayout.CENTER_VERTICAL);
            iconLastLoginParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iconLastLoginParams.setMargins(0, 0, margin15/4, 0);
            iconLastLogin.setPadding(0, 0, 0, 0);
            iconLastLogin.setLayoutParams(iconLastLoginParams);
            iconLastLogin.setImageBitmap(ic_clock);
            lastLoginLayout.addView(iconLastLogin);


            lastLoginText = new TextView(this.context);
            lastLoginText.setId(5);
            RelativeLayout.LayoutParams lastLoginTextLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lastLoginTextLayout.addRule(RelativeLayout.CENTER_VERTICAL);
            // Places the text beside the clock icon through the icon's id 4.
            lastLoginTextLayout.addRule(RelativeLayout.RIGHT_OF, iconLastLogin.getId());
            lastLoginTextLayout.setMargins(0, 0, 0, 0);
            lastLoginText.setPadding(0, 0, 0, 0);
            lastLoginText.setLayoutParams(lastLoginTextLayout);
            lastLoginText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (baseTextSize - 2));
            lastLoginText.setTypeface(semiBoldTypeface);
            lastLoginText.setTextColor(Color.parseColor(AppConfig.hintColor));
            // Read once while building; the text does not change if SDKUtil.LastLoginMsg changes
            // while the dialog is open.
            lastLoginText.setText(SDKUtil.LastLoginMsg);
            lastLoginLayout.addView(lastLoginText);

            /***
             *  Body bottom
             */
            RelativeLayout BodyActionLayout   = new RelativeLayout(this.context);
            RelativeLayout.LayoutParams bodyActionLayoutParams = new  RelativeLayout.LayoutParams(dialogWidth, (int) (itemHeight * 2.15));
            // Positions the action area under the banner using the banner's id 1.
            bodyActionLayoutParams.addRule(RelativeLayout.BELOW,BodyBannerLayout.getId());
            bodyActionLayoutParams.setMargins(0, 0, 0, 0);
            BodyBannerLayout.setPadding(0, 0, 0, 0);
            BodyActionLayout.setLayoutParams(bodyActionLayoutParams);
            BodyLayout.addView(BodyActionLayout);

            /***
             * Login Button
             */
            int itemWidth   = dialogWidth - margin15*2;
            // Example: 144 − 18 / 2 = 135 px tall.
            int buttonHeight = itemHeight - smallMargin/2;

            GradientDrawable buttonShapeDrawable = new GradientDrawable();
            buttonShapeDrawable.setShape(GradientDrawable.RECTANGLE);
            buttonShapeDrawable.setCornerRadius(margin6);
            buttonShapeDrawable.setColor(Color.parseColor(AppConfig.buttonColor));

            Button loginButton = new Button(this.context);
            loginButton.setId(6);
            RelativeLayout.LayoutParams loginLayoutParams = new RelativeLayout.LayoutParams(itemWidth, buttonHeight);
            loginLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            loginLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            loginLayoutParams.setMargins(0, 0, 0, 0);
            loginButton.setPadding(0, 0, 0, 0);
            loginButton.setLayoutParams(loginLayoutParams);
            // The same drawable is passed for both selector states, so the button looks the same
            // pressed or not.
            loginButton.setBackground(SDKUtil.makeDrawableSelector(buttonShapeDrawable, buttonShapeDrawable));
            loginButton.setText(Strings.welcomeBtnNext);
            // Clearing the transformation method drops the Button's default all-caps rendering, so
            // the label shows exactly as written in Strings.
            loginButton.setTransformationMethod(null);
            loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
            loginButton.setTypeface(boldTypeface);
            loginButton.setTextColor(SDKUtil.makeColorSelector(Color.WHITE, Color.WHITE, Color.RED));
            loginButton.setSelected(true);
            loginButton.setOnClickListener(this);
            BodyActionLayout.addView(loginButton);

            /***
             * Count Down
             */
            countdownText = new TextView(this.context);
            countdownText.setId(7);
            RelativeLayout.LayoutParams CountDownLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            CountDownLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            CountDownLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            CountDownLayoutParams.setMargins(0, 0, 0, 0);
            countdownText.setPadding(0, 0, 0, 0);
            countdownText.setLayoutParams(CountDownLayoutParams);
            countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (baseTextSize - 1));
            countdownText.setTypeface(semiBoldTypeface);
            countdownText.setTextColor(Color.parseColor(AppConfig.hintColor));
            BodyActionLayout.addView(countdownText);

            /***
             * Footer
             */
            Bitmap bgFooterBitmap;
            bgFooterBitmap = null;
            if (bgFooterBitmap == null) {
                //Load local file
                bgFooterBitmap = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("icons/sdk_bg_footer.png"));
            }
            if (bgFooterBitmap == null) {
                // Load Asset File
                bgFooterBitmap = SDKUtil.decodeAsset(this.getContext(), "sdk_bg_footer.png");
            }
            if (bgFooterBitmap == null) {
                // Load Drawable File
                bgFooterBitmap = BitmapFactory.decodeResource(this.getContext().getResources(),
                        R.drawable.sdk_bg_footer);
            }
            Drawable bgFooterDrawable = new BitmapDrawable(this.context.getResources(), bgFooterBitmap);

            RelativeLayout hintLayout  = new RelativeLayout(this.context);
            // Pinned to the bottom through its RelativeLayout rule, but it is added to a
            // LinearLayout, so it just stacks after the body at 1.1 rows tall.
            RelativeLayout.LayoutParams headerHintParams = new  RelativeLayout.LayoutParams(dialogWidth, (int) (itemHeight * 1.1));
            headerHintParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            hintLayout.setLayoutParams(headerHintParams);
            contentInner.addView(hintLayout);

            /**
             * Button Change Account
             */
            int gpHeight = headerHeight;
            int gpWidth = dialogWidth - margin15*2;
            if(AppConfig.isGuest){
                gpWidth = gpWidth / 2;

                Button btnLink = new Button(this.context);
                btnLink.setId(9);
                RelativeLayout.LayoutParams btnLinkLayoutParams = new RelativeLayout.LayoutParams(gpWidth, gpHeight);
                btnLinkLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                btnLinkLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                btnLinkLayoutParams.setMargins(0, 0, 0, 0);
                btnLink.setPadding(0, 0, 0, 0);
                btnLink.setLayoutParams(btnLinkLayoutParams);
                btnLink.setText(Strings.welcomeBtnLink);
                btnLink.setTransformationMethod(null);
                btnLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
                btnLink.setTypeface(semiBoldTypeface);
                btnLink.setTextColor(SDKUtil.makeColorSelector(Color.parseColor(AppConfig.textColorDark), Color.parseColor(AppConfig.textColorDark), Color.RED));
                btnLink.setBackgroundColor(Color.TRANSPARENT);
                btnLink.setSelected(true);
                btnLink.setOnClickListener(this);
                hintLayout.addView(btnLink);
            }

            Button btnLogout = new Button(this.context);
            btnLogout.setId(8);
            RelativeLayout.LayoutParams btnLogoutLayoutParams = new RelativeLayout.LayoutParams(gpWidth, gpHeight);
            if(AppConfig.isGuest){
                btnLogoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                btnLogoutLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }else{
                btnLogoutLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            btnLogoutLayoutParams.setMargins(0, 0, 0, 0);
            btnLogout.setPadding(0, 0, 0, 0);
            btnLogout.setLayoutParams(btnLogoutLayoutParams);
            btnLogout.setText(Strings.welcomeBtnLogout);
            btnLogout.setTransformationMethod(null);
            btnLogout.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
            btnLogout.setTypeface(semiBoldTypeface);
            btnLogout.setTextColor(SDKUtil.makeColorSelector(Color.parseColor(AppConfig.accentColor), Color.parseColor(AppConfig.accentColor), Color.RED));
            btnLogout.setBackgroundColor(Color.TRANSPARENT);
            btnLogout.setSelected(true);
            btnLogout.setOnClickListener(this);
            hintLayout.addView(btnLogout);

            // Counts down from 5000 ms and ticks every 1000 ms. Callbacks run on the looper of the
            // thread that built the dialog. Each tick shows whole seconds by integer division, so
            // 4999 ms left displays 4s.
            autoDismissTimer = new CountDownTimer(5000, 1000){
                public void onTick(long millisUntilFinished) {
                    int timeCount = (int) (millisUntilFinished/1000);
                    countdownText.setText(Strings.welcomeTimeDown + timeCount + "s");
                }
                public void onFinish() {
                    // Fires only if no button cancelled the timer first; it reports the login
                    // exactly as the continue button does.
                    onLoginSuccess();
                }
            }.start();

        }catch(IOException e){
            // An IOException from reading an asset lands here. The views built so far remain, and no
            // timer is started.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids match those set in buildContent: 6 is continue, 8 is logout, 9 is switch account.
        // Cancelling first stops onFinish from reporting a login after another choice.
        switch (v.getId()){
            case 6:
                if(autoDismissTimer != null){
                    autoDismissTimer.cancel();
                }
                onLoginSuccess();
                break;
            case 8:
                if(autoDismissTimer != null){
                    autoDismissTimer.cancel();
                }
                // Logs out, then opens the login view with the same listener, so the caller gets
                // its result from that flow instead of from this dialog.
                VmgeSDK.mVmgeSDK.logout(null);
                VmgeSDK.mVmgeSDK.showLoginView(context, loginListener);
                dismiss();
                break;
            case 9:
                if(autoDismissTimer != null){
                    autoDismissTimer.cancel();
                }
                // The replacement dialog gets the same context and listener and is shown before
                // this one is dismissed.
                LoginDialog2 dlgLogin2 = new LoginDialog2(this.context, loginListener);
                dlgLogin2.show();
                dismiss();
                break;
            default:
                break;
        }
    }
}
