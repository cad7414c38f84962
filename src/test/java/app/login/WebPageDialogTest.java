/*
 * Opens a page through sdk.showWebview and checks that the WebView, view 11, loads the given URL
 * with JavaScript on. The last argument decides whether a close button, view 1, is built; tapping
 * it dismisses the dialog.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

import testsupport.AppTestCase;

public class WebPageDialogTest extends AppTestCase {
    @Test
    public void webPageLoadsTheUrlAndItsCloseButtonDismissesIt() {
        sdk.showWebview(activity, "https://daichien.example/news", true);
        WebPageDialog page = awaitShowing(WebPageDialog.class);

        WebView web = page.findViewById(11);
        assertEquals("https://daichien.example/news", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        click(page, 1);
        assertFalse(page.isShowing());
    }

    @Test
    public void withoutCloseButtonThePageHasNone() {
        sdk.showWebview(activity, "https://daichien.example/terms", false);
        WebPageDialog page = awaitShowing(WebPageDialog.class);

        assertEquals("https://daichien.example/terms", shadowOf((WebView) page.findViewById(11)).getLastLoadedUrl());
        // With false the close view is absent altogether, not just hidden.
        assertNull(page.findViewById(1));
    }
}
