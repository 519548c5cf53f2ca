/*
 * Appends the startResId string, the separator and the endResId string to the given builder in
 * place, and returns its whole text, including anything it held before.
 */
package app.settings;

import ru.lanlaren.acontactnext.Preferences;

public final class PreferenceTextJoiner
{
	public static String joinPreferences(final Preferences preferences, final int startResId, final StringBuilder text, final String separatorWithLeadingSpaces, final int endResId)
	{
		text.append(preferences.getString(startResId));
		text.append(separatorWithLeadingSpaces);
		text.append(preferences.getString(endResId));
		return text.toString();
	}
}
