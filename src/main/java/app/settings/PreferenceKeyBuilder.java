/*
 * Appends the prefix and a resource string to the caller's builder and returns its full content,
 * earlier text included.
 */
package app.settings;

import ru.lanlaren.acontactnext.Preferences;

public final class PreferenceKeyBuilder {
    public static String buildKey(StringBuilder sb, String prefix, Preferences preferences, int resId) {
        sb.append(prefix);
        String str = preferences.getString(resId);

        sb.append(str);
        return sb.toString();
    }
}
