package themes;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * A context with the given theme, for inflating views outside an activity.
 */
public class ThemedContextWrapper extends ContextThemeWrapper {

    public ThemedContextWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }
}
