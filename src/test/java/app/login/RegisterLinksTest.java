/*
 * Opens register from the login screen and taps the links in its terms text, view 7, the way a
 * finger would, through the view's movement method. It then checks the page URI each link starts.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import app.settings.Strings;

import org.junit.Test;

import testsupport.AppTestCase;

/** Register's links, tapped where the text's layout draws them. */
public class RegisterLinksTest extends AppTestCase {
    /** Taps the text where its layout puts the link with that href. */
    private Intent tapLink(TextView text, String href) {
        // The text must be a Spannable holding URLSpans, and the view must already have a layout
        // for getLayout to use.
        Spannable spannable = (Spannable) text.getText();
        Layout layout = text.getLayout();
        for (URLSpan link : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            if (!link.getURL().equals(href))
                continue;
            int line = layout.getLineForOffset(spannable.getSpanStart(link));
            // Scans the link's line pixel by pixel for an x whose offset lies strictly inside the
            // span, so the edge characters, which may map to the neighbouring text, are skipped; a
            // span over offsets 10 to 20 accepts 11 to 19.
            for (int x = 0; x <= text.getWidth(); x++) {
                int offset = layout.getOffsetForHorizontal(line, x);
                if (offset > spannable.getSpanStart(link) && offset < spannable.getSpanEnd(link)) {
                    // The tap goes to the line's vertical middle, with padding added back because
                    // the movement method subtracts it to find the same offset.
                    float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
                    // Only an ACTION_UP is sent, and the page opened is read back as the next
                    // activity the test activity started.
                    text.getMovementMethod().onTouchEvent(text, spannable,
                            MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + text.getTotalPaddingLeft(), y, 0));
                    return shadowOf(activity).getNextStartedActivity();
                }
            }
        }
        throw new AssertionError("no place to tap " + href);
    }

    @Test
    public void registerLinksOpenThePrivacyAndTheTermsPage() {
        consentGiven();
        sdk.showLoginView(activity, new Logins());
        click(awaitShowing(LoginDialog3.class), 7);
        LoginDialog4 register = awaitShowing(LoginDialog4.class);
        TextView terms = register.findViewById(7);

        assertEquals("https://daichien.example/privacy", tapLink(terms, Strings.regisTempTitle).getData().toString());
        assertEquals("https://daichien.example/terms", tapLink(terms, "dieu-khoan").getData().toString());
    }

}
