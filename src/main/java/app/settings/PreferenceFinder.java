/*
 * Looks up a preference on the given screen by the key prefix + key and returns what
 * findPreference returns.
 */
package app.settings;

import android.preference.Preference;

import ru.lanlaren.acontactnext.Preferences;

public final class PreferenceFinder {
    public static Preference findPreference(String prefix, String key, Preferences preferences) {
        Preference pref = preferences.findPreference(prefix + key);
        return pref;
    }
}
