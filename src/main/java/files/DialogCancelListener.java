package files;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Theme checks for windows drawn outside an activity.
 */
public final class DialogCancelListener {

    private DialogCancelListener() {
    }

    /** Whether the system is in night mode. */
    public static boolean isDarkTheme(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
