/*
 * A View.AccessibilityDelegate subclass that overrides nothing, so every callback keeps the
 * platform's default handling.
 */
package app.editor;

import android.view.View;

import ru.lanlaren.acontactnext.contacts.editor.EditorItemView;

public class EditorAccessibilityDelegate extends View.AccessibilityDelegate {
    public EditorAccessibilityDelegate(EditorItemView editor) {
    }
}
