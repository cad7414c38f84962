/*
 * Builds in code a modal consent dialog with a short notice, two underlined links that open the
 * privacy policy and terms URLs from AppConfig, an agreement checkbox, and deny and accept
 * buttons. The constructor sizes the dialog from the screen with computeSize, then builds the view
 * tree with buildLayout and installs it, so computeSize must run first. Ticking the checkbox flips
 * the agreed flag and enables the accept button. Every click reaches onClick, which tells views
 * apart by numeric id: deny and accept report to the listener and close the dialog, while the
 * links open a browser tab and leave it open.
 */
package app.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import app.settings.AppConfig;

import com.calsaza.sdk.VmgeSDK;
import com.calsaza.sdk.models.SDKUtil;

/**
 * With the back key consumed and outside touches ignored, the dialog is closed through its deny
 * and accept buttons rather than by back or a tap around it.
 */
public class PrivacyDialog extends Dialog implements View.OnClickListener
{
    private Context          context;
    /**
     * Boxed flag for whether the checkbox is ticked. It starts false, so the checkbox starts
     * unchecked and the accept button disabled, and each checkbox click flips it.
     */
    private Boolean          agreed   = false;
    private LinearLayout     rootLayout;
    /**
     * Receives onDeny or onAccept from onClick; it is called without a null check, so it must be
     * non-null.
     */
    private VmgeSDK.OnRequestPMSListener listener;
    private int              dialogHeight;
    /**
     * Pixel width set by computeSize and read by buildLayout for the root and content layouts; it
     * stays 0 until computeSize runs.
     */
    private int              dialogWidth;
    /**
     * Held as a field so the checkbox listener, created before this button exists, can enable or
     * disable it.
     */
    private Button           confirmButton;

    public PrivacyDialog(Context context, VmgeSDK.OnRequestPMSListener listener)
    {
        super(context);
        this.context = context;
        this.listener = listener;

        // requestWindowFeature has to come before setContentView, which Android enforces by
        // throwing. The transparent window background lets the rounded white drawable from
        // buildLayout show its corners.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Order matters: buildLayout reads dialogWidth, so computeSize runs first.
        computeSize();
        buildLayout();
        this.setContentView(rootLayout);
        this.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Returning true for the release of back consumes it, so Dialog's own back
                // handling, which cancels on key up, does not run; the press returns false and
                // other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return event.getAction() == KeyEvent.ACTION_UP;
                return false;
            }
        });
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Sizes the dialog from the current display in pixels: 92% of the width by half the height in
     * portrait, 65% by 85% in landscape. A 1080 by 1920 portrait screen gives 993 by 960 (1080 ×
     * 0.92 = 993.6, truncated by the int cast); a 1920 by 1080 landscape screen gives 1248 by 918.
     * If reading the metrics throws, the screen size kept in AppConfig is used instead.
     */
    public void computeSize()
    {
        try
        {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                dialogWidth = (int) (width * 0.65);
                dialogHeight = (int) (height * 0.85);
            }
            else
            {
                dialogWidth = (int) (width * 0.92);
                dialogHeight = (int) (height * 0.5);
            }
        }
        catch (Exception e)
        {
            dialogWidth = AppConfig.screenWidth;
            dialogHeight = AppConfig.screenHeight;
        }
    }

    /**
     * Builds the whole view tree: a vertical root with a white rounded background holds a
     * RelativeLayout, which holds a vertical column of text, links and checkbox, and beneath it a
     * right-aligned row with the two buttons. The numeric ids given to views are what onClick
     * switches on and what the BELOW rule refers to. Any exception while building is caught and
     * ignored.
     */
    public void buildLayout()
    {

        try
        {
            // Margins and corner radius are given in dp and converted to pixels for the screen
            // density by SDKUtil: 20 dp margins, 8 dp corners.
            int marginPx = (int) SDKUtil.convertDpToPixel(20, context);
            float corner = SDKUtil.convertDpToPixel(8, context);

            // Drawn behind the root layout; with the transparent window background from the
            // constructor, its 8 dp corners give the dialog rounded edges.
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(corner);
            gd.setColor(Color.WHITE);

            rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            // Fixed width of dialogWidth; the height follows the content.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            rootLayout.setLayoutParams(layoutParams);
            rootLayout.setBackground(gd);

            // content layout

            RelativeLayout content = new RelativeLayout(context);
            RelativeLayout.LayoutParams contentlayoutParams = new RelativeLayout.LayoutParams(dialogWidth,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(marginPx, marginPx, marginPx, marginPx);
            content.setLayoutParams(contentlayoutParams);
            content.setGravity(Gravity.CENTER_VERTICAL);
            rootLayout.addView(content);

            // LinearLayout
            LinearLayout subcontent = new LinearLayout(context);

            // The button row's BELOW rule refers to this view through getId(), so it needs an id
            // to anchor to.
            subcontent.setId(5);
            RelativeLayout.LayoutParams suboptionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            subcontent.setLayoutParams(suboptionParams);
            subcontent.setOrientation(LinearLayout.VERTICAL);
            subcontent.setGravity(Gravity.CENTER_VERTICAL);
            content.addView(subcontent);

            // description

            TextView contentLable = new TextView(context);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            contentLable.setLayoutParams(contentParams);
            contentLable.setText("Để tiếp tục sử dụng trò chơi, vui lòng đọc và đồng ý các nội dung bên dưới");
            contentLable.setPadding(marginPx, marginPx, marginPx, marginPx);
            contentLable.setGravity(Gravity.LEFT);
            contentLable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            contentLable.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            contentLable.setTextColor(Color.BLACK);

            subcontent.addView(contentLable);

            // privacy link label
            contentLable = new TextView(context);
            // Id 3 routes clicks on this label to the privacy policy case in onClick.
            contentLable.setId(3);
            contentLable.setClickable(true);
            contentLable.setOnClickListener(this);
            LinearLayout.LayoutParams privacyLinkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            contentLable.setLayoutParams(privacyLinkParams);
            contentLable.setText("Chính sách bảo mật thông tin");
            contentLable.setPadding(marginPx, 0, marginPx, 0);
            contentLable.setGravity(Gravity.LEFT);
            contentLable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            contentLable.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            // The underline and blue colour make this plain TextView look like a link;
            // setClickable with this dialog as listener makes it act as one.
            contentLable.setPaintFlags(contentLable.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            contentLable.setTextColor(Color.parseColor("#0080ff"));
            subcontent.addView(contentLable);

            // TOS link lable
            contentLable = new TextView(context);
            // Id 4 routes clicks on this label to the terms case in onClick.
            contentLable.setId(4);
            contentLable.setClickable(true);
            contentLable.setOnClickListener(this);
            LinearLayout.LayoutParams tosLinkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            contentLable.setLayoutParams(tosLinkParams);
            contentLable.setText("Điều khoản sử dụng trò chơi.");
            contentLable.setPadding(marginPx, marginPx / 2, marginPx, 0);
            contentLable.setGravity(Gravity.LEFT);
            contentLable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            contentLable.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            contentLable.setPaintFlags(contentLable.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            contentLable.setTextColor(Color.parseColor("#0080ff"));
            subcontent.addView(contentLable);

            CheckBox cb = new CheckBox(context);
            LinearLayout.LayoutParams cbParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            cbParam.setMargins(marginPx/2, marginPx, 0, 0);
            cb.setLayoutParams(cbParam);
            // Starts in step with agreed, which is false here, so the box is unticked and the
            // accept button below is disabled.
            cb.setChecked(agreed);
            cb.setText("Tôi đã đọc và đồng ý các nội dung trên.");
            cb.setTextColor(Color.BLACK);
            cb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            cb.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#f40430")));
            cb.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // Flips the stored flag rather than reading cb.isChecked(), so agreed matches
                    // the box because both start unchecked and change on every click.
                    // confirmButton is assigned later in this method, before any click can arrive.
                    agreed = !agreed;
                    confirmButton.setEnabled(agreed);
                }
            });
            subcontent.addView(cb);

            // button
            int buttonHeightPx = (int) SDKUtil.convertDpToPixel(60, context);

            LinearLayout options = new LinearLayout(context);
            options.setId(6);
            RelativeLayout.LayoutParams optionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonHeightPx);
            // Places the button row under the column with id 5, separated from it by the 20 dp top
            // margin.
            optionParams.addRule(RelativeLayout.BELOW, subcontent.getId());
            optionParams.setMargins(0, marginPx, 0, 0);
            options.setLayoutParams(optionParams);
            // Right gravity pushes deny and accept to the right edge, in that order.
            options.setGravity(Gravity.RIGHT);
            options.setOrientation(LinearLayout.HORIZONTAL);
            content.addView(options);

            // Both selector arguments below get this same transparent rounded shape, so the button
            // background stays transparent in whichever states the selector maps.
            GradientDrawable normalbt = new GradientDrawable();
            normalbt.setShape(GradientDrawable.RECTANGLE);
            normalbt.setCornerRadius(corner);
            normalbt.setColor(Color.TRANSPARENT);

            Button button = new Button(context);
            // Id 1 is the deny case in onClick.
            button.setId(1);
            LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            buttonParam.setMargins(0, 0, 0, 0);
            button.setPadding(marginPx, 0, marginPx, 0);
            button.setLayoutParams(buttonParam);
            button.setText("TỪ CHỐI");

            button.setBackground(SDKUtil.makeDrawableSelector(normalbt, normalbt));
            // Clearing the transformation method turns off the all-caps styling a Button may
            // apply, so the label shows exactly as written.
            button.setTransformationMethod(null);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            button.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            button.setTextColor(SDKUtil.makeColorSelector(Color.BLACK, Color.RED, Color.RED));
            button.setSelected(true);
            button.setOnClickListener(this);
            options.addView(button);

            // confirm button
            confirmButton = new Button(context);
            // Id 2 is the accept case in onClick.
            confirmButton.setId(2);
            LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            confirmParams.setMargins(0, 0, marginPx, 0);
            confirmButton.setPadding(marginPx, 0, marginPx*2, 0);
            confirmButton.setLayoutParams(confirmParams);
            confirmButton.setText("ĐỒNG Ý");

            confirmButton.setBackground(SDKUtil.makeDrawableSelector(normalbt, normalbt));
            confirmButton.setTransformationMethod(null);
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            confirmButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            confirmButton.setTextColor(
                    SDKUtil.makeColorSelector(Color.GRAY, Color.parseColor("#0080ff"), Color.parseColor("#0080ff")));
            // Disabled until the checkbox listener enables it.
            confirmButton.setEnabled(agreed);
            confirmButton.setOnClickListener(this);
            options.addView(confirmButton);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the view ids set in buildLayout. Deny (1) and accept (2) break out of the
        // switch to reach dismiss(). The two links (3, 4) and any other id return early, so the
        // dialog stays open while a page is shown.
        switch (v.getId())
        {
            case 1:
                // cancel
                listener.onDeny();
                break;
            case 2:
                // confirm
                SDKUtil.neverShowPMS(context);
                listener.onAccept();
                break;
            case 3:
                // privacy link
                try
                {
                    // Opens the policy page in a Custom Tab with sharing turned off. The extras
                    // ask for the page title to be shown and for the download and star buttons to
                    // be hidden.
                    CustomTabsIntent tabsIntent = new CustomTabsIntent.Builder().setShareState(CustomTabsIntent.SHARE_STATE_OFF).build();
                    tabsIntent.intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                    tabsIntent.intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_DOWNLOAD_BUTTON", true);
                    tabsIntent.intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON", true);
                    tabsIntent.intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON", true);
                    tabsIntent.launchUrl(context, Uri.parse(AppConfig.privacyPolicyUrl));

                }
                catch (Exception e)
                {
                    // If building or launching the Custom Tab throws, for example when no activity
                    // can handle it, a plain ACTION_VIEW intent for the same URL is tried.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyPolicyUrl)));
                }
                return;
            case 4:
                // tos link
                try
                {
                    // Same Custom Tab setup as the privacy link, pointed at the terms URL.
                    CustomTabsIntent tabsIntent = new CustomTabsIntent.Builder().setShareState(CustomTabsIntent.SHARE_STATE_OFF).build();
                    tabsIntent.intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                    tabsIntent.intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_DOWNLOAD_BUTTON", true);
                    tabsIntent.intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON", true);
                    tabsIntent.intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON", true);
                    tabsIntent.launchUrl(context, Uri.parse(AppConfig.termsUrl));

                }
                catch (Exception e)
                {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.termsUrl)));
                }
                return;
            default:
                return;
        }

        // Reached only from the deny and accept cases, after the listener has been called.
        dismiss();
    }
}
