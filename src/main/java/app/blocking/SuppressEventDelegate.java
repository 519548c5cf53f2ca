/*
 * Accessibility delegate for a parent view that swallows window-content-changed events from one
 * chosen child. Every other event, from any child, goes through the default handling.
 */
package app.blocking;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/**
 * Drops window content change events sent by the given child view.
 */
public class SuppressEventDelegate extends View.AccessibilityDelegate {
	public static final int DEFAULT_FLAGS = 0;
	public View view;

	public SuppressEventDelegate(View view) {
		this.view = view;
	}

	@Override
	public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
		// Returning false stops the event from being sent any further up.
		if (child == view && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
			return false;
		else
			return super.onRequestSendAccessibilityEvent(host, child, event);
	}
}
