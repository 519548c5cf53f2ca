package x7;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Writes single values into the app's default settings.
 */
public final class SettingsStore {

    private SettingsStore() {
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
