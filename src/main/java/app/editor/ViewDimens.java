/*
 * Resolves a dimension resource to whole pixels through the layout's own Context resources.
 */
package app.editor;

public final class ViewDimens {

    public static int dimenPixelSize(FloatingHintLayout view, int id) {
        return view.getContext().getResources().getDimensionPixelSize(id);
    }
}
