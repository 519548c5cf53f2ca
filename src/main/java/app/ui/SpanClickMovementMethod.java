/*
 * Turns taps on CallbackClickSpan text into span clicks and selections in a TextView, and leaves
 * all other input to arrow-key movement. A GestureDetector flags long presses, so the finger
 * lifting after one does not also fire a click.
 */
package app.ui;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import app.settings.ContactUtils;

import ru.lanlaren.acontactnext.ui.CallbackClickSpan;
import ru.lanlaren.acontactnext.ui.EditTextExtended;

public class SpanClickMovementMethod extends ArrowKeyMovementMethod {

	public static SpanClickMovementMethod instance;

	/**
	 * These hold the coordinates and meta state of the last down or up event. They are static, so
	 * all instances share them.
	 */
	public static float lastX;
	public static float lastY;
	public static int lastMetaState;

	@Override
	public boolean canSelectArbitrarily () {
		return true;
	}

	public boolean longPressed = false;

	public final GestureDetector detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		public void onLongPress (MotionEvent e) {
			longPressed = true;
		};
	});

	@Override
	public boolean onTouchEvent (TextView widget, Spannable buffer, MotionEvent event) {
	
		if (detector.onTouchEvent(event)) return true;
		
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) longPressed = false;
	
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) return super.onTouchEvent(widget, buffer, event);
	
		lastX = event.getX();
		lastY = event.getY();
		lastMetaState = event.getMetaState();

	
		// Converts view coordinates to layout coordinates: a touch at x = 50 with 10 px of left
		// padding and a scroll of 30 lands at layout x = 70.
		int x = (int) event.getX();
		int y = (int) event.getY();
	
		x -= widget.getTotalPaddingLeft();
		y -= widget.getTotalPaddingTop();
	
		x += widget.getScrollX();
		y += widget.getScrollY();
	
		Layout layout = widget.getLayout();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
	
		CallbackClickSpan[] link = buffer.getSpans(off, off, CallbackClickSpan.class);
		final int linkNum = link.length;
	
		if (linkNum != 0) {
			if (action == MotionEvent.ACTION_UP) {
				if (longPressed) {
					longPressed = false;
					return true;
				}
				
				// Only the first span found at the offset is clicked.
				link[0].onClick(widget);
					
				return true;
			} else if (action == MotionEvent.ACTION_DOWN) {
				EditTextExtended edit = (EditTextExtended)widget;
				if (ContactUtils.isInternalLink(link[0].text)) {
					// On touch down, an internal link is selected as a whole rather than placing
					// the caret inside it.
					Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
				}
				
				return true;
			}
		}
		
		return super.onTouchEvent(widget, buffer, event);
	}
}
