/*
 * Reads the boolean preference whose key is str followed by str2, passing z as the default.
 */
package app.settings;

import app.model.NullSafePreferences;

public final class PrefsBooleanReader {
    public static boolean getPrefBoolean(String str, String str2, NullSafePreferences nullSafePreferences, boolean z) {
        return nullSafePreferences.getBoolean(str + str2, z);
    }
}
