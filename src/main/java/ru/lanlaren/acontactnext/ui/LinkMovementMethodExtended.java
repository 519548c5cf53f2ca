package ru.lanlaren.acontactnext.ui;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement for texts with ClickSpanExtended links: a touch on a link opens it, a touch
 * elsewhere is left to the text's own view and its parents (so a tap on a list row still works).
 */
public class LinkMovementMethodExtended extends LinkMovementMethod {
    private static LinkMovementMethodExtended instance;

    public static LinkMovementMethodExtended getInstance() {
        if (instance == null) instance = new LinkMovementMethodExtended();
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) return false;
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        if (links.length == 0) return false;
        return super.onTouchEvent(widget, buffer, event);
    }
}
