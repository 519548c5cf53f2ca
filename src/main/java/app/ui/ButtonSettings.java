package app.ui;

import android.content.Context;
import android.util.AttributeSet;

import app.model.ThemeItem;

/**
 * A swipeable preview that inflates its content once (inflate2) and then shows a ThemeItem in a
 * preview mode; {@link #bound} stays set until the subclass has looked up its views.
 */
public class ButtonSettings extends SwipeLayout {

    public ThemeItem themeItem;
    public int mode;
    public boolean bound;
    /** Pixels per preview unit (the screen density). */
    public float multiplier;

    public ButtonSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate2(context);
    }

    public void inflate2(Context context) {
        multiplier = density;
        bound = true;
    }
}
