/*
 * Accessibility delegate that stops a view group from forwarding its children's
 * accessibility-focus events while passing every other event type through unchanged.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/**
 * AccessibilityDelegate set on the photo grid. Suppresses accessibility focus events
 * sent by its children.
 */
public class AnnouncementSuppressingDelegate extends View.AccessibilityDelegate {

    public AnnouncementSuppressingDelegate(PhotoSelectionFragment fragment) {
    }
    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child,
            AccessibilityEvent event) {
        // Returning false keeps the focus event from going further; every other event type gets
        // the default handling.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            return false;
        }
        return super.onRequestSendAccessibilityEvent(host, child, event);
    }
}
