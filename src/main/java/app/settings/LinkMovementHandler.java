package app.settings;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method for a TextView with links: a tapped link's URL and span go to the
 * LinkClickListener instead of opening on their own. Touches outside a link behave as in
 * LinkMovementMethod.
 */
public class LinkMovementHandler extends LinkMovementMethod {
    public interface LinkClickListener {
        void onLinkClick(String url, LinkSpan clickSpan);
        void onLinkClick(String url);
    }

    /**
     * The tapped link; its URL is the listener's first argument.
     */
    public static class LinkSpan {
    }

    private final LinkClickListener listener;

    public LinkMovementHandler(LinkClickListener listener, Context context) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(widget, buffer, event);
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        if (links.length == 0) {
            return super.onTouchEvent(widget, buffer, event);
        }
        if (action == MotionEvent.ACTION_UP && listener != null) {
            listener.onLinkClick(links[0].getURL(), new LinkSpan());
        }
        return true;
    }
}
