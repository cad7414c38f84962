/*
 * Shows a web page full screen in a dialog, with an optional round close button in the top-right
 * corner. The constructor stores the URL and flag, builds the layout and starts loading the page
 * at once, before show() is called. Back is consumed and outside touches are ignored. When the
 * close button is off, nothing in this class dismisses the dialog.
 */
package app.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.settings.AppConfig;
import com.calsaza.sdk.R;
import com.calsaza.sdk.models.SDKUtil;

public class WebPageDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private WebView webView;
    private String url;
    /**
     * When false, the close button is still created in buildLayout but never added, so onClick is
     * never reached.
     */
    private boolean showCloseButton;
    private int dialogWidth, dialogHeight;
    private LinearLayout rootLayout;

    /**
     * The url and flag are stored before buildLayout runs, because buildLayout reads both.
     */
    public WebPageDialog(Context context, String url, boolean showCloseButton) {
        super(context);

        this.context = context;
        this.showCloseButton = showCloseButton;
        this.url = url;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(Color.TRANSPARENT);
        d.setAlpha(0);
        getWindow().setBackgroundDrawable(d);
        // Makes the window fill the screen so the page area matches the AppConfig screen size used
        // below.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogWidth = AppConfig.screenWidth;
        dialogHeight = AppConfig.screenHeight;

        buildLayout();
        setContentView(rootLayout);
        // Consumes the Back key-up event that would normally cancel the dialog; key-down still
        // passes through.
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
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
     * Any exception while building is swallowed; setContentView then receives whatever rootLayout
     * holds, and the page may not load.
     */
    public void buildLayout() {
        try {
            int buttonHeight;
            int screenMin, screenSize;

            /**
             *  Layout
             */
            GradientDrawable dialogShapeDrawable = null;
            float radiusPx = SDKUtil.convertDpToPixel(8, context);
            dialogShapeDrawable = new GradientDrawable();
            dialogShapeDrawable.setShape(GradientDrawable.RECTANGLE);
            dialogShapeDrawable.setCornerRadius(radiusPx);
            dialogShapeDrawable.setColor(Color.TRANSPARENT);

            rootLayout = new LinearLayout(context);
            rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);
            headerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootLayout.setLayoutParams(headerParams);
            rootLayout.setBackground(dialogShapeDrawable);

            RelativeLayout contentLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);
            contentLayout.setLayoutParams(contentParams);
            contentLayout.setBackgroundColor(Color.TRANSPARENT);
            rootLayout.addView(contentLayout);
            /**
             *  Close Button
             */
            screenSize = dialogWidth;
            // The button scales with the shorter screen side. Example: 1080×1920 gives 1080 / 12 =
            // 90 px, corner radius 45 (a circle), margins 18 and padding 30.
            screenMin = screenSize < dialogHeight ? screenSize : dialogHeight;
            buttonHeight = (screenMin) / 12;

            Bitmap closeButtonBg = BitmapFactory.decodeResource(this.getContext().getResources(),
                    R.drawable.sdk_ic_close);

            GradientDrawable buttonShapeDrawable;
            buttonShapeDrawable = new GradientDrawable();
            buttonShapeDrawable.setShape(GradientDrawable.RECTANGLE);
            buttonShapeDrawable.setCornerRadius(buttonHeight / 2);
            // A semi-transparent black backing keeps the close icon visible over any page content.
            buttonShapeDrawable.setColor(Color.parseColor("#55000000"));

            ImageView buttonClose = new ImageView(context);
            buttonClose.setId(1);
            RelativeLayout.LayoutParams buttonCloseParams = new RelativeLayout.LayoutParams(buttonHeight, buttonHeight);
            buttonCloseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            buttonCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonCloseParams.setMargins(0, buttonHeight / 5, buttonHeight / 5, 0);
            buttonClose.setLayoutParams(buttonCloseParams);
            buttonClose.setPadding(buttonHeight / 3, buttonHeight / 3, buttonHeight / 3, buttonHeight / 3);
            buttonClose.setScaleType(ImageView.ScaleType.CENTER);
            buttonClose.setAdjustViewBounds(true);
            buttonClose.setImageBitmap(closeButtonBg);
            buttonClose.setBackground(buttonShapeDrawable);
            buttonClose.setOnClickListener(this);

            /**
             *  Web View
             */
            webView = new WebView(context);
            webView.setId(11);
            RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            webParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            webView.setLayoutParams(webParams);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // URLs to an outside browser.
            webView.setWebViewClient(new WebViewClient());
            WebSettings webSetting = webView.getSettings();
            // Uses the system default HTTP agent string from the "http.agent" property instead of
            // the WebView's own user agent.
            webSetting.setUserAgentString(System.getProperty("http.agent"));
            webSetting.setJavaScriptEnabled(true);

            contentLayout.addView(webView);
            // Added after the WebView, so it is drawn on top of the page.
            if (showCloseButton) {
                contentLayout.addView(buttonClose);
            }
            webView.loadUrl(url);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button (id 1) is handled; it is the only view given this listener.
        switch (v.getId()) {
            case 1:
                dismiss();
                break;
        }
    }
}
