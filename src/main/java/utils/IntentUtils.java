package utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/** Intent checks. */
public final class IntentUtils {

    private IntentUtils() {
    }

    /** Whether some installed activity answers the intent. */
    public static boolean canHandle(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** The int extra, or 0 when it is missing or not an int. */
    public static int getIntExtraSafe(Intent intent, String name) {
        Object v = intent.getExtras() == null ? null : intent.getExtras().get(name);
        return v instanceof Integer ? (Integer) v : 0;
    }
}
