package ru.lanlaren.acontactnext.ui;

/** Actions on the text of a view (e.g. the selected part of a number or label). */
public final class TextActions {

    private TextActions() {
    }

    /** Gets the text an action was taken on. */
    public interface Listener {
        void onAction(String text);
    }
}
